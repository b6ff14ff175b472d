/*
 * Checks the layer that the shipped settings show at start, and how Layer picks its format, origin
 * and grid from an RMSLayer.
 */
package es.jalrifen.gvsig.phone.map;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import es.jalrifen.gvsig.phone.geom.Point;
import es.jalrifen.gvsig.phone.wms.RMSLayer;
import es.jalrifen.gvsig.phone.wms.Server;
import es.jalrifen.gvsig.phone.wms.WMSHandler;

public class ShowLayerTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void showsTheTilesAroundTheCentre() throws Exception {
		// At zoom 4 the centre lies in tile 7/6, 214 pixels right of its left edge and 9 below its
		// top: on the 176-pixel canvas that tile starts at (-126, 79), the lower left of 2 x 2.
		String[] urls = {"4/7/5.png", "4/8/5.png", "4/7/6.png", "4/8/6.png"};
		TileRaster[] tiles = Phone.tiles();
		assertEquals(4, tiles.length);
		for (int i = 0; i < 4; i++) {
			assertEquals(Phone.tiles + urls[i], tiles[i].url);
			assertEquals(-126 + 256 * (i % 2), tiles[i].pixel.x);
			assertEquals(-177 + 256 * (i / 2), tiles[i].pixel.y);
			assertNotNull(tiles[i].image);
		}
		// Tile 2, the lower left, holds the centre.
		assertTrue(tiles[2].extent.contains(Layer.map.getCenter()));
	}

	@Test
	public void layerSettings() {
		// Building a Layer replaces the static Layer.map that the other tests read, so it is saved
		// here and restored at the end.
		Map live = Layer.map;
		Map map = new Map(new Server("http://127.0.0.1:1/wms", ""), new Point(0, 0));
		RMSLayer wmts = new RMSLayer();
		wmts.type = 4;
		wmts.extent = new Extent(-1000, -1000, 1000, 1000);
		wmts.wmtsInfo.formats.addElement("image/jpeg");
		wmts.wmtsInfo.formats.addElement("image/gif");
		Layer layer = new Layer(map, wmts);
		// The first format in the list becomes the request format.
		assertEquals("image/jpeg", WMSHandler.format);
		// With no origin given, the WMTS origin's y comes out at the extent's minimum y, -1000.
		assertEquals(-1000, layer.origin.y, 0);

		RMSLayer wms = new RMSLayer();
		wms.type = 5;
		wms.srs = "EPSG:4326";
		// No extent of its own and no capabilities entry for its SRS mean no grid.
		assertNull(new Layer(map, wms).grid);
		wms.capabilities.extents.put("EPSG:4326", new Extent(-180, -90, 180, 90));
		layer = new Layer(map, wms);
		assertNotNull(layer.grid);
		// The origin's y is the minimum y, -90, of the extent filed under the SRS.
		assertEquals(-90, layer.origin.y, 0);
		Layer.map = live;
	}
}
