package com.sun.lwuit;

/**
 * Stand-in for LWUIT's Image (not the library): wraps an lcdui Image, which decodes the bytes.
 */
public class Image {
	javax.microedition.lcdui.Image image;

	public static Image createImage(byte[] data, int offset, int length) {
		Image img = new Image();
		img.image = javax.microedition.lcdui.Image.createImage(data, offset, length);
		return img;
	}
}
