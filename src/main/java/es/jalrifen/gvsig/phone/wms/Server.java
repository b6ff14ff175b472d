package es.jalrifen.gvsig.phone.wms;

/**
 * The map server: its url and the params added to each request ("KEY=value&...", or empty).
 */
public class Server {
	public String url;
	public String params;

	public Server(String url, String params) {
		this.url = url;
		this.params = params;
	}
}
