/*
 * Holds one grid cell's bounds, screen pixel, url and image. The static memory table is shared by
 * all rasters and keyed by the cache id, so position must be set before buildCacheId, isInMemory
 * or storeInMemory is called. isInMemory copies a hit into image, storeInMemory caches only a
 * non-null image, and no method removes entries. paint draws only a loaded image, so a tile still
 * loading leaves the map's white background.
 */
package es.jalrifen.gvsig.phone.map;

import java.util.Hashtable;

import com.sun.lwuit.Graphics;
import com.sun.lwuit.Image;

import es.jalrifen.gvsig.phone.geom.Pixel;

/**
 * One tile of the grid: its bounds, its pixel on screen, its column and row, its url and image.
 */
public class TileRaster {
	// Images loaded before, by cache id.
	private static Hashtable memory = new Hashtable();

	public Image image = null;
	public Pixel pixel = null;
	public Extent extent = null;
	public String url = null;
	public int size = 0;
	public Map map = null;
	// Column and row in the service's tile scheme.
	public Pixel position = null;

	public TileRaster(Image image, Pixel pixel, Extent extent, String url, int size, Map map) {
		this.image = image;
		this.pixel = pixel;
		this.extent = extent;
		this.url = url;
		this.size = size;
		this.map = map;
	}

	public final void update(Extent extent, Pixel pixel, boolean actualized) {
		this.extent = extent;
		this.pixel = pixel;
	}

	public final TileRaster duplicate() {
		// Pixel and extent are copied, so moving the copy leaves the original in place; image and
		// the position object are shared.
		TileRaster copy = new TileRaster(image, pixel.copy(), extent.copy(), url, size, map);
		copy.position = position;
		return copy;
	}

	public final void reset() {
		// Only the field is cleared; the memory table keeps the image, so isInMemory can bring it
		// back.
		image = null;
	}

	public final void setPosition(Pixel position) {
		this.position = position;
	}

	// "level_column_row"
	public final StringBuffer buildCacheId(int level) {
		// Level 4, column 7, row 5 gives "4_7_5".
		return new StringBuffer().append(level).append('_').append(position.x).append('_')
				.append(position.y);
	}

	public final boolean isInMemory(int level) {
		// The key is a String because StringBuffer keeps Object's equals and hashCode, so a new
		// buffer would never match a stored one.
		Image cached = (Image) memory.get(buildCacheId(level).toString());
		if (cached != null) {
			image = cached;
		}
		return cached != null;
	}

	public final void storeInMemory(int level) {
		if (image != null) {
			memory.put(buildCacheId(level).toString(), image);
		}
	}

	public final void paint(Graphics g) {
		if (image != null) {
			g.drawImage(image, pixel.x, pixel.y);
		}
	}

	/**
	 * The memory table still holds this tile's image after destroy.
	 */
	public final void destroy() {
		image = null;
		extent = null;
		url = null;
	}
}
