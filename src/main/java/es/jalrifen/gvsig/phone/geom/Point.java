package es.jalrifen.gvsig.phone.geom;

/**
 * A point in map units. translate and subtract return new points.
 */
public class Point {
	public double x;
	public double y;

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public final Point translate(double dx, double dy) {
		return new Point(x + dx, y + dy);
	}

	public final Point subtract(Point p) {
		return new Point(x - p.x, y - p.y);
	}

	public final double distance(Point p) {
		return Math.sqrt((x - p.x) * (x - p.x) + (y - p.y) * (y - p.y));
	}
}
