/*
 * Writes each tile under a folder tree that it builds as it goes. Each failure is printed, not
 * thrown, so the save never reaches the caller. A file created before a failed write can stay on
 * disk empty.
 */
package es.jalrifen.gvsig.phone.map;

import java.io.OutputStream;

import javax.microedition.io.Connector;

import es.jalrifen.gvsig.phone.config.Config;
import es.jalrifen.gvsig.phone.projection.TileConversor;
import es.jalrifen.gvsig.phone.utiles.FileConnector;

/**
 * Writes a tile's bytes to the disk cache file that DownTask.loadFromDisk reads.
 */
public class SaveImageTask implements Runnable {
	private StringBuffer idCache;
	private String mapName;
	private byte[] data;

	public SaveImageTask(StringBuffer idCache, String mapName, byte[] data) {
		this.idCache = idCache;
		this.mapName = mapName;
		this.data = data;
	}

	public void run() {
		FileConnector fc = new FileConnector(Config.getInstance().rootPath);
		OutputStream os = null;
		try {
			// For id "4_7_5" and map "tiles", the path is "gvSIG/maps/tiles/4/7/5a.png", relative
			// to the storage root.
			String path = "gvSIG/maps/" + mapName + "/" + TileConversor.toCachePath(idCache) + "a.png";
			// Creates each missing folder on the way.
			for (int i = path.indexOf('/'); i >= 0; i = path.indexOf('/', i + 1)) {
				// The substring keeps the trailing slash, which JSR-75 needs to treat the URL as a
				// folder, e.g. "gvSIG/maps/".
				fc.open(path.substring(0, i + 1), Connector.READ_WRITE, false);
				if (!fc.connection.exists()) {
					fc.connection.mkdir();
				}
				// fc holds only one connection, so each folder's connection is closed before the
				// next open replaces it.
				fc.close();
			}
			fc.open(path, Connector.READ_WRITE, true);
			os = fc.connection.openOutputStream();
			os.write(data);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			// The stream is closed before its connection.
			try {
				if (os != null) {
					os.close();
				}
				fc.close();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
