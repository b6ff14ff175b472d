package es.jalrifen.gvsig.phone.utiles;

public class Tags {
	// The global tile size; a layer sets it from its own.
	public static int tileSize = 256;
}
