package es.jalrifen.gvsig.mobile.fmap.proj;

public class Projection {
	// The SRS code, such as "EPSG:3785".
	public String code;

	public Projection(String code) {
		this.code = code;
	}
}
