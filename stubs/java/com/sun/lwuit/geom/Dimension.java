package com.sun.lwuit.geom;

/**
 * Stand-in for LWUIT's Dimension (not the library).
 */
public class Dimension {
	public int width;
	public int height;

	public Dimension(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
