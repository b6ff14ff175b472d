package es.jalrifen.gvsig.phone.projection;

import es.jalrifen.gvsig.mobile.fmap.proj.Projection;
import es.jalrifen.gvsig.phone.geom.Pixel;
import es.jalrifen.gvsig.phone.geom.Point;

public class TileConversor {
	public static int tileSize = 256;

	/**
	 * Column and row of the tile whose centre is (x, y), counted from origin in steps of
	 * resolution * tileSize. Types up to 2 count rows down from the top of the square (zoom/x/y
	 * tiles), WMTS (4) counts them down from its top-left origin, and tiled WMS and WMS count
	 * them up from the lower-left origin.
	 */
	public static Pixel toTilePixel(double x, double y, Projection projection, int type,
			int zoomLevel, double resolution, Point origin, String tileMatrix) {
		double side = resolution * tileSize;
		int col = (int) Math.floor((x - origin.x) / side);
		int row = (int) Math.floor((y - origin.y) / side);
		if (type <= 2) {
			row = (1 << zoomLevel) - 1 - row;
		} else if (type == 4) {
			row = -1 - row;
		}
		return new Pixel(col, row);
	}

	/**
	 * Turns the cache id "level_column_row" into the path "level/column/row", relative to the
	 * map's cache folder. The id is left as it is.
	 */
	public static StringBuffer toCachePath(StringBuffer id) {
		return new StringBuffer(id.toString().replace('_', '/'));
	}
}
