package es.jalrifen.gvsig.phone.config;

public class Config {
	private static Config instance = null;

	// JSR-75 URL of the storage root, ending in "/"; the start sets it.
	public String rootPath = "file:///c/";

	public static Config getInstance() {
		if (instance == null) {
			instance = new Config();
		}
		return instance;
	}
}
