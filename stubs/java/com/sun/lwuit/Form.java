package com.sun.lwuit;

/**
 * Stand-in for LWUIT's Form (not the library): shows its one component on the Display's canvas.
 */
public class Form {
	private Component content = null;

	public void addComponent(Component component) {
		content = component;
	}

	public void show() {
		Display display = Display.getInstance();
		display.current = content;
		display.lcduiDisplay.setCurrent(display);
		display.repaint();
	}
}
