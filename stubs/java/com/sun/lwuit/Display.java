/*
 * One lcdui Canvas paints the shown component and forwards keys and pointer presses and drags to
 * it; getInstance gives null before init.
 */
package com.sun.lwuit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for LWUIT's Display (not the library): one lcdui Canvas that paints the shown
 * component and hands it keys and pointer events.
 */
public class Display extends Canvas {
	public static final int GAME_UP = UP;
	public static final int GAME_DOWN = DOWN;
	public static final int GAME_LEFT = LEFT;
	public static final int GAME_RIGHT = RIGHT;

	private static Display instance = null;
	javax.microedition.lcdui.Display lcduiDisplay;
	Component current = null;

	public static void init(Object midlet) {
		instance = new Display();
		instance.lcduiDisplay = javax.microedition.lcdui.Display.getDisplay((MIDlet) midlet);
	}

	public static Display getInstance() {
		return instance;
	}

	protected void paint(javax.microedition.lcdui.Graphics g) {
		if (current != null) {
			current.paint(new Graphics(g));
		}
	}

	protected void keyPressed(int keyCode) {
		if (current != null) {
			current.keyPressed(keyCode);
		}
	}

	protected void pointerPressed(int x, int y) {
		if (current != null) {
			current.pointerPressed(x, y);
		}
	}

	protected void pointerDragged(int x, int y) {
		if (current != null) {
			current.pointerDragged(x, y);
		}
	}
}
