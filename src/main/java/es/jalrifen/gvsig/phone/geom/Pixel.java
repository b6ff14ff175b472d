package es.jalrifen.gvsig.phone.geom;

/**
 * A screen position, or a tile's column and row. translate returns a new pixel.
 */
public class Pixel {
	public int x;
	public int y;

	public Pixel(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final Pixel copy() {
		return new Pixel(x, y);
	}

	public final Pixel translate(int dx, int dy) {
		return new Pixel(x + dx, y + dy);
	}
}
