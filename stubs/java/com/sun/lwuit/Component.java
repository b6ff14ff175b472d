package com.sun.lwuit;

/**
 * Stand-in for LWUIT's Component (not the library): a component fills the Display's canvas, and
 * gets its paints, keys and pointer events.
 */
public class Component {
	public int getWidth() {
		return Display.getInstance().getWidth();
	}

	public int getHeight() {
		return Display.getInstance().getHeight();
	}

	public void repaint() {
		Display.getInstance().repaint();
	}

	public void paint(Graphics g) {
	}

	public void keyPressed(int keyCode) {
	}

	public void pointerPressed(int x, int y) {
	}

	public void pointerDragged(int x, int y) {
	}
}
