/*
 * Plain unit checks, with no emulator, of Extent parsing, the column and row TileConversor gives
 * for each service type, RMSLayer.computeExtent, and the url WMSHandler builds for tile, WMTS and
 * WMS layers.
 */
package es.jalrifen.gvsig.phone.map;

import static org.junit.Assert.*;

import org.junit.Test;

import es.jalrifen.gvsig.phone.geom.Pixel;
import es.jalrifen.gvsig.phone.geom.Point;
import es.jalrifen.gvsig.phone.projection.TileConversor;
import es.jalrifen.gvsig.phone.wms.RMSLayer;
import es.jalrifen.gvsig.phone.wms.WMSHandler;

public class MapRulesTest {
	@Test
	public void extentParse() {
		// Numbers past the fourth are ignored; fewer than four, or a non-number, give null.
		assertEquals("1.0,2.0,3.0,4.0", Extent.parse("1,2,3,4,5").toString());
		assertNull(Extent.parse("1,2,3"));
		assertNull(Extent.parse("1,x,3,4"));
	}

	@Test
	public void tileColumnAndRowOfEachType() {
		Point origin = new Point(0, 0);
		// With resolution 1, the side is 256. The column is floor(300/256) = 1 and the raw row
		// floor(100/256) = 0; type 0 flips the row to 2^2 - 1 - 0 = 3, while type 3 keeps 0.
		assertPixel(1, 3, TileConversor.toTilePixel(300, 100, null, 0, 2, 1, origin, null));
		assertPixel(1, 0, TileConversor.toTilePixel(300, 100, null, 3, 2, 1, origin, null));
		// Type 4 gives column floor(-100/256) = -1, and the row goes from floor(-300/256) = -2 to
		// -1 - (-2) = 1.
		assertPixel(-1, 1, TileConversor.toTilePixel(-100, -300, null, 4, 2, 1, origin, null));
	}

	@Test
	public void computeExtentGivesTheOneTileThatHoldsThePoint() {
		RMSLayer layer = new RMSLayer();
		// The side is 2 * 256 = 512. minX = -12 + floor(312/512) * 512 = -12 and minY = 0 +
		// floor(-100/512) * 512 = -512, so the tile reaches (500, 0).
		Extent tile = layer.computeExtent(new Point(300, -100), 2, new Point(-12, 0));
		assertEquals("-12.0,-512.0,500.0,0.0", tile.toString());
	}

	@Test
	public void urlOfEachType() {
		RMSLayer rms = new RMSLayer();
		rms.tileMatrix = "grid";
		Layer layer = new Layer(null, rms);
		layer.rmsLayer = rms;
		// The zoom level is static, so 3 stays in place for any later test in the same JVM.
		Map.zoomLevel = 3;
		TileRaster tile = new TileRaster(null, null, new Extent(0, 1, 2, 3), null, 256, null);
		tile.setPosition(new Pixel(5, 6));
		WMSHandler.configure(layer, "http://h/t/", "roads", "image/png", null, "");
		WMSHandler.prepareTile(0, tile);
		assertEquals("http://h/t/3/5/6.png", tile.url);
		WMSHandler.configure(layer, "http://h/wmts?map=a", "roads", "image/jpeg", null, "key=k");
		// The base already has '?', so '&' joins the request and the params.
		WMSHandler.prepareTile(4, tile);
		assertEquals("http://h/wmts?map=a&SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=roads&STYLE="
				+ "&FORMAT=image/jpeg&TILEMATRIXSET=grid&TILEMATRIX=3&TILEROW=6&TILECOL=5&key=k", tile.url);
		WMSHandler.configure(layer, "http://h/wms", "roads", "image/png", "EPSG:4326", "");
		// The base has no '?', so '?' opens the query, and the BBOX comes from the tile's extent.
		WMSHandler.prepareTile(5, tile);
		assertEquals("http://h/wms?SERVICE=WMS&VERSION=1.1.1&REQUEST=GetMap&STYLES=&LAYERS=roads"
				+ "&SRS=EPSG:4326&BBOX=0.0,1.0,2.0,3.0&WIDTH=256&HEIGHT=256&FORMAT=image/png", tile.url);
	}

	private static void assertPixel(int x, int y, Pixel p) {
		assertEquals(x, p.x);
		assertEquals(y, p.y);
	}
}
