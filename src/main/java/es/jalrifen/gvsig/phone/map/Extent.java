/*
 * Axis-aligned rectangle in map coordinates with public min/max bounds, used for tile bounds and
 * view extents. Containment tests include the edges, and sizes use absolute differences. The
 * center is one Point recomputed on every getCenter call, so direct edits to the public bounds
 * still show there.
 */
package es.jalrifen.gvsig.phone.map;

import bm.core.tools.StringTokenizer;

import es.jalrifen.gvsig.phone.geom.Point;


public class Extent {
	public double minX;
	public double minY;
	public double maxX;
	public double maxY;

	/**
	 * getCenter returns this same instance each time, not a new Point.
	 */
	private Point center = null;

	public Extent(double minx, double miny, double maxx, double maxy) {
		this.minX = minx;
		this.minY = miny;
		this.maxX = maxx;
		this.maxY = maxy;
		center = new Point(0.0,0.0);
		updateCenter();
	}

	public Extent(Point _sw, Point _ne) {
		this.minX = _sw.x;
		this.minY = _sw.y;
		this.maxX = _ne.x;
		this.maxY = _ne.y;
		center = new Point(0.0,0.0);
		updateCenter();
	}

	public final Extent copy() {
		return new Extent(this.minX, this.minY, this.maxX, this.maxY);
	}

	public final boolean containsXY(double x, double y) {
		if ((x >= minX) && (x <= maxX) &&
				(y >= minY) && (y <= maxY)) {
			return true;
		} else {
			return false;
		}
	}

	   /**
	    * Reads c[0] as x and c[1] as y, so the array needs at least two elements.
	    */
	   public final boolean containsArray(double[] c) {
	       if ((c[0] >= minX) && (c[0] <= maxX) &&
	               (c[1] >= minY) && (c[1] <= maxY)) {
	           return true;
	       } else {
	           return false;
	       }
	   }

	   public final boolean contains(Point point) {
	       return containsXY(point.x,point.y);
	   }

	public final double area() {
		return (getWidth() * getHeight());
	}

	private void updateCenter() {
		center.x = (minX+maxX)/2;
		center.y = (minY+maxY)/2;
	}

	public final Point getMinPoint() {
		return new Point(minX, minY);
	}

	public final Point getMaxPoint() {
		return new Point(maxX, maxY);
	}

	public final void setMin(Point p) {
		minX = p.x;
		minY = p.y;
	}

	public final void setMax(Point p) {
		maxX = p.x;
		maxY = p.y;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(minX).append(",").append(minY).append(",").append(maxX)
		   .append(",").append(maxY);
		return sb.toString();
	}

	
	public final StringBuffer toStringBuffer() {
		StringBuffer sb = new StringBuffer();
		sb.append(minX).append(",").append(minY).append(",").append(maxX)
		   .append(",").append(maxY);
		return sb;
	}
	
	/**
	 * Absolute value, so swapped bounds still give a positive size; e.g. Extent(0,0,10,4) has
	 * width 10, height 4, area 40 and center (5,2).
	 */
	public final double getWidth() {
		return Math.abs(maxX - minX);
	}

	public final double getHeight() {
		return Math.abs(maxY - minY);
	}

	public final Point getCenter() {
		updateCenter();
		return center;
	}

	/**
	 * Expects "minX,minY,maxX,maxY", e.g. "0,0,10,4". Tokens after the fourth are ignored, and
	 * fewer than four give null. A value that fails to parse is printed and also gives null.
	 */
	public static Extent parse(String extent) {
		Extent ret_val = null;
		try {
			StringTokenizer st = new StringTokenizer(extent, ",");
			if (st.tokenCount>=4) {
				ret_val =
				new Extent(
					(Double.parseDouble(st.nextToken())),
					(Double.parseDouble(st.nextToken())),
					(Double.parseDouble(st.nextToken())),
					(Double.parseDouble(st.nextToken())));
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret_val = null;
		}
		return ret_val;
	}

}
