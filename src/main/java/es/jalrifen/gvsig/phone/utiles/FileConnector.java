package es.jalrifen.gvsig.phone.utiles;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Opens files of one JSR-75 folder.
 */
public class FileConnector {
	public FileConnection connection = null;
	private String folderUrl;

	public FileConnector(String folderUrl) {
		this.folderUrl = folderUrl;
	}

	// Opens folderUrl + name; with create, a missing file is created.
	public void open(String name, int mode, boolean create) throws Exception {
		connection = (FileConnection) Connector.open(folderUrl + name, mode);
		if (create && !connection.exists()) {
			connection.create();
		}
	}

	public void close() throws Exception {
		if (connection != null) {
			connection.close();
			connection = null;
		}
	}
}
