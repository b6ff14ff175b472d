/*
 * Checks, on the emulated phone that Phone starts, the order in which DownTask looks for a tile:
 * the shared memory table first, then the disk cache file, then the test server. The server's hit
 * counter tells whether the network was used. Each tile's url ends in its column and the given
 * extension, so ".png" requests are served and any other gets 404. Disk files are looked up one
 * level above Map.zoomLevel, as file() mirrors, while the memory table uses Map.zoomLevel itself.
 */
package es.jalrifen.gvsig.phone.map;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import es.jalrifen.gvsig.phone.geom.Pixel;
import es.jalrifen.gvsig.phone.projection.TileConversor;

public class LoadTilesTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void firstStartLoadsFromTheServerAndFillsTheDiskCache() throws Exception {
		assertEquals(4, Phone.hits);
		for (TileRaster tile : Phone.tiles()) {
			assertNotNull(tile.image);
			// Each saved file holds exactly the bytes that the server sent.
			assertArrayEquals(Phone.png, Files.readAllBytes(file(tile).toPath()));
		}
	}

	@Test
	public void memoryThenDiskThenServer() throws Exception {
		int hits = Phone.hits;
		// The first grid tile is already in memory, so it loads with no server hit.
		assertNotNull(load(Phone.tiles()[0].position, ".png", 0).image);

		// Tile (3, 3) is not in memory, so writing its file first makes the disk the only source;
		// the unchanged hit count proves it.
		File onDisk = file(tile(new Pixel(3, 3), ".png"));
		onDisk.getParentFile().mkdirs();
		Files.write(onDisk.toPath(), Phone.png);
		assertNotNull(load(new Pixel(3, 3), ".png", 0).image);
		assertEquals(hits, Phone.hits);
		// The file is read and closed: no descriptor of the process still points at it.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertNotEquals(onDisk.getCanonicalPath(), fd.getCanonicalPath());
		}

		// An empty file is deleted, and the tile comes from the server and is saved again.
		File empty = file(tile(new Pixel(3, 4), ".png"));
		Files.write(empty.toPath(), new byte[0]);
		assertNotNull(load(new Pixel(3, 4), ".png", 0).image);
		assertArrayEquals(Phone.png, Files.readAllBytes(empty.toPath()));
		assertEquals(hits + 1, Phone.hits);

		// The ".gif" url gets 404, so the tile has no image and no file is saved.
		TileRaster missing = load(new Pixel(3, 5), ".gif", 0);
		assertNull(missing.image);
		assertFalse(file(missing).exists());

		// A task of the round before the grid's current one.
		TileRaster stale = load(new Pixel(3, 6), ".png", -1);
		assertNull(stale.image);
		assertFalse(file(stale).exists());
	}

	private static TileRaster tile(Pixel position, String extension) {
		TileRaster tile = new TileRaster(null, new Pixel(0, 0), new Extent(0, 0, 1, 1),
				Phone.tiles + position.x + extension, 256, Layer.map);
		tile.setPosition(position);
		return tile;
	}

	private static TileRaster load(Pixel position, String extension, int round) throws Exception {
		TileRaster tile = tile(position, extension);
		// round is added to the grid's current request id: 0 is the current round and -1 the one
		// before it.
		Integer requestId = new Integer(Layer.map.layer.grid.requestId.intValue() + round);
		// run executes on the test thread; idle then lets the pool finish what the load queued
		// before the asserts read files.
		new DownTask(tile, requestId, Layer.map, false, Map.zoomLevel, "tiles").run();
		Phone.idle();
		return tile;
	}

	private static File file(TileRaster tile) {
		// With Map.zoomLevel 4 and position (3, 3), this is cache/5/3/3a.png.
		return new File(Phone.cache, TileConversor.toCachePath(tile.buildCacheId(Map.zoomLevel + 1)) + "a.png");
	}
}
