/*
 * Builds a new Projection on each call, holding the code exactly as given.
 */
package es.jalrifen.gvsig.mobile.fmap.proj;

public class CRSFactory {
	public static Projection getCRS(String code) {
		return new Projection(code);
	}
}
