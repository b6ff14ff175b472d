package es.jalrifen.gvsig.phone.map;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class PanTest {
	private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void rightKeyPansTwentyPixelsAndBringsInTheNextColumn() throws Exception {
		press(RIGHT, 1);
		assertGrid(-146, -177, 7, 5);
		// After 400 pixels the grid has shifted one column left: 8 and 9 show.
		press(RIGHT, 19);
		assertGrid(-270, -177, 8, 5);
		int hits = Phone.hits;
		press(LEFT, 20);
		assertGrid(-126, -177, 7, 5);
		assertEquals(hits, Phone.hits);
	}

	@Test
	public void downAndUpShiftRows() throws Exception {
		press(DOWN, 8);
		assertGrid(-126, -81, 7, 6);
		press(UP, 8);
		assertGrid(-126, -177, 7, 5);
	}

	@Test
	public void dragFollowsThePointer() throws Exception {
		Map map = Layer.map;
		// Both axes shift in one drag.
		map.pointerPressed(10, 10);
		map.pointerDragged(140, 190);
		Phone.idle();
		assertGrid(-252, -253, 6, 4);
		map.pointerDragged(10, 10);
		Phone.idle();
		assertGrid(-126, -177, 7, 5);
		// A pivot outside the layer's extent, 2100 pixels west, is ignored.
		map.pointerDragged(2110, 10);
		Phone.idle();
		assertGrid(-126, -177, 7, 5);
	}

	private static void press(int key, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			Phone.key(key);
		}
	}

	// The 2 x 2 grid from pixel (x, y), tile col/row at its top left, each with the image
	// loaded for its own tile.
	private static void assertGrid(int x, int y, int col, int row) throws Exception {
		TileRaster[] tiles = Phone.tiles();
		for (int i = 0; i < 4; i++) {
			assertEquals(x + 256 * (i % 2), tiles[i].pixel.x);
			assertEquals(y + 256 * (i / 2), tiles[i].pixel.y);
			assertEquals(Phone.tiles + "4/" + (col + i % 2) + "/" + (row + i / 2) + ".png", tiles[i].url);
			TileRaster cached = new TileRaster(null, null, null, null, 256, null);
			cached.setPosition(tiles[i].position);
			assertTrue(cached.isInMemory(Map.zoomLevel));
			assertSame(cached.image, tiles[i].image);
		}
	}
}
