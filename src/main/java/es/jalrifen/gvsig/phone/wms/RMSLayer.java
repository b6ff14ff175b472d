package es.jalrifen.gvsig.phone.wms;

import java.util.Hashtable;
import java.util.Vector;

import es.jalrifen.gvsig.phone.geom.Point;
import es.jalrifen.gvsig.phone.map.Extent;

/**
 * One layer's definition, as the start reads it from its settings.
 */
public class RMSLayer {
	// 0 to 2 EPSG:3785 tiles, 3 tiled WMS, 4 WMTS, any other WMS.
	public int type = 0;
	public String url = null;
	public String name = null;
	public String srs = null;
	public int tileSize = 256;
	public Extent extent = null;
	public String tileMatrix = null;
	public WMTSInfo wmtsInfo = new WMTSInfo();
	public Capabilities capabilities = new Capabilities();

	public static class WMTSInfo {
		// MIME types the service offers.
		public Vector formats = new Vector();
		public Point origin = null;
		public String url = null;
	}

	public static class Capabilities {
		// SRS code to Extent.
		public Hashtable extents = new Hashtable();
	}

	public int getTileSize() {
		return tileSize;
	}

	public Extent getExtent() {
		return extent;
	}

	// The WMTS tile matrix set.
	public String getTileMatrix() {
		return tileMatrix;
	}

	/**
	 * Bounds of the one tile that holds p, on the tile grid that starts at origin, with tiles of
	 * side resolution * tileSize.
	 */
	public Extent computeExtent(Point p, double resolution, Point origin) {
		double side = resolution * tileSize;
		double minX = origin.x + Math.floor((p.x - origin.x) / side) * side;
		double minY = origin.y + Math.floor((p.y - origin.y) / side) * side;
		return new Extent(minX, minY, minX + side, minY + side);
	}
}
