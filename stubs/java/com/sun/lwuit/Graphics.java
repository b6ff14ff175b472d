package com.sun.lwuit;

/**
 * Stand-in for LWUIT's Graphics (not the library): draws through an lcdui Graphics.
 */
public class Graphics {
	private javax.microedition.lcdui.Graphics g;

	Graphics(javax.microedition.lcdui.Graphics g) {
		this.g = g;
	}

	public void setColor(int rgb) {
		g.setColor(rgb);
	}

	public void fillRect(int x, int y, int width, int height) {
		g.fillRect(x, y, width, height);
	}

	public void drawImage(Image img, int x, int y) {
		g.drawImage(img.image, x, y, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
	}
}
