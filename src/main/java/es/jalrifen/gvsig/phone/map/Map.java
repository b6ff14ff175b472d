package es.jalrifen.gvsig.phone.map;

import com.sun.lwuit.Component;
import com.sun.lwuit.Display;
import com.sun.lwuit.Graphics;
import com.sun.lwuit.geom.Dimension;

import es.jalrifen.gvsig.phone.geom.Pixel;
import es.jalrifen.gvsig.phone.geom.Point;
import es.jalrifen.gvsig.phone.utiles.Tags;
import es.jalrifen.gvsig.phone.wms.Server;

/**
 * The map screen: paints the layer, and pans it with the arrow keys (20 pixels a press) and
 * pointer drags.
 */
public class Map extends Component {
	public static int zoomLevel = 0;
	public Layer layer = null;
	public Server server = null;
	public Dimension viewSize = null;
	public Converter converter = new Converter();
	// The map point at the centre of the view.
	private Point center = null;
	private Pixel lastPointer = null;

	public Map(Server server, Point center) {
		this.server = server;
		this.center = center;
		viewSize = new Dimension(getWidth(), getHeight());
	}

	/**
	 * Map points and distances to screen pixels in the current view.
	 */
	public class Converter {
		public Pixel toPixel(Point p) {
			return new Pixel(viewSize.width / 2 + toPixel(p.x - center.x),
					viewSize.height / 2 - toPixel(p.y - center.y));
		}

		public int toPixel(double distance) {
			return (int) Math.floor(distance / getResolution() + 0.5);
		}
	}

	public int getMapWidth() {
		return viewSize.width;
	}

	public int getMapHeight() {
		return viewSize.height;
	}

	// Map units per pixel: the layer's full width over the pixels of its 2^zoomLevel tiles.
	public double getResolution() {
		return layer.extent.getWidth() / (Tags.tileSize * (double) (1 << zoomLevel));
	}

	public Point getCenter() {
		return center;
	}

	public void refresh() {
		repaint();
	}

	public void paint(Graphics g) {
		try {
			g.setColor(0xffffff);
			g.fillRect(0, 0, viewSize.width, viewSize.height);
			if (layer != null) {
				layer.paint(g);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void keyPressed(int keyCode) {
		int action = Display.getInstance().getGameAction(keyCode);
		int dx = 0;
		int dy = 0;
		if (action == Display.GAME_LEFT) {
			dx = -20;
		} else if (action == Display.GAME_RIGHT) {
			dx = 20;
		} else if (action == Display.GAME_UP) {
			dy = -20;
		} else if (action == Display.GAME_DOWN) {
			dy = 20;
		}
		move(dx, dy, true);
	}

	public void pointerPressed(int x, int y) {
		lastPointer = new Pixel(x, y);
	}

	public void pointerDragged(int x, int y) {
		if (lastPointer != null) {
			move(lastPointer.x - x, lastPointer.y - y, false);
		}
		lastPointer = new Pixel(x, y);
	}

	/**
	 * Moves the view dx pixels east and dy pixels south. The layer ignores a pivot outside its
	 * extent, and then the centre stays.
	 */
	private void move(int dx, int dy, boolean fixedStep) {
		try {
			double res = getResolution();
			Point pivot = center.translate(dx * res, -dy * res);
			layer.drag(pivot, fixedStep);
			if (layer.extent.contains(pivot)) {
				center = pivot;
			}
			refresh();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
