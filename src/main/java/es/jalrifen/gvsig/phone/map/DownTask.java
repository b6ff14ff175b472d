/*
 * Loads the image of one tile on a worker thread by trying the tile's in-memory copy first, then a
 * PNG in the on-disk cache, then an HTTP download. A disk or network load is applied to the tile
 * and kept in memory. Only a network load also queues a SaveImageTask on the shared ThreadPool
 * with the raw bytes. Each stage checks the inherited cancellation flag, and run clears the map
 * name and asks the map to refresh whether the load succeeded, failed or was cancelled.
 */
package es.jalrifen.gvsig.phone.map;

import com.sun.lwuit.Image;

import es.jalrifen.gvsig.phone.config.Config;
import es.jalrifen.gvsig.phone.net.Cancellable;
import es.jalrifen.gvsig.phone.net.HTTPHandler;
import es.jalrifen.gvsig.phone.projection.TileConversor;
import es.jalrifen.gvsig.phone.utiles.FileConnector;

import java.io.InputStream;

import javax.microedition.io.Connector;

public class DownTask extends  Cancellable implements Runnable
{
	private TileRaster tileRaster;

	private Map map;

	private int zoomLevel;

	private String mapName = "";

	private Image image = null;

	/**
	 * Stores the caller's request id in the field inherited from Cancellable, so each task carries
	 * the id that was current when it was queued.
	 */
	public DownTask(TileRaster raster, Integer requestId, Map map,
			boolean free, int zoomLevel, String mapName) {
		this.requestId = requestId;
		this.tileRaster = raster;
		this.map = map;
		this.zoomLevel = zoomLevel;
		this.mapName = mapName;
	}

	public final void clearMapName() {
		mapName = null;
	}

	// Tries memory first, then the disk cache, and finally the server.
	private void loadTile() {
		 try {
			 // The disk cache id is built from zoomLevel+1, while the memory lookup and store use
			 // zoomLevel.
			 StringBuffer idCache = tileRaster.buildCacheId(zoomLevel+1);
			 if (tileRaster == null) {
				 return;
			 }
			 if (tileRaster.extent == null) {
				 return;
			 }
			 if (tileRaster.url == null) {
				 return;
			 }
			 if (isCancelled()) {
				 return;
			 }
			try {
				 // A tile already held in memory needs no load; if the task was cancelled
				 // meanwhile, the tile's image is dropped instead.
				 if (tileRaster.isInMemory(zoomLevel)) {
					 if (isCancelled()) {
						 tileRaster.image = null;
					 }
					 System.out.println("load from memory");
					 return;
				 }
			 }
			 catch(Exception ex) {}

			try {
				// Any failure inside loadFromDisk leaves image null, so control falls through to
				// the server download.
				loadFromDisk(idCache);
			}
			 catch(Exception ex) {}
			 try {
				 if(image!=null) {
					 applyImage();
					 tileRaster.storeInMemory(zoomLevel);
					 System.out.println("load from disk");
					 return;
				 }
			 }
			 catch(Exception ex) {

			 }
			 byte[] bImg = null;
			 try {
				 // Passes this task as the Cancellable for the download; a null result ends the
				 // load without touching the tile.
				 bImg = HTTPHandler.download(tileRaster.url, this);
				 if (bImg == null) {
					 return;
				 }
				 image = Image.createImage(bImg, 0, bImg.length);
				 applyImage();
				 tileRaster.storeInMemory(zoomLevel);
			 } catch (Exception ex) {
				 return;
			 }


			// Reached only after a successful download; bImg still holds the bytes as received,
			// handed with idCache and mapName to SaveImageTask.
			if (image != null) {
				System.out.println("load from server");
				SaveImageTask task = new SaveImageTask(idCache, mapName, bImg);
				ThreadPool.getInstance().addTask(task);
			}
		}
		catch(Exception ex) {

		}
	}

	/**
	 * Publishes the image only while the task is not cancelled, so a superseded task leaves the
	 * tile as it is.
	 */
	private void applyImage() {
		 try {
			 if(image!=null && !isCancelled() && tileRaster!=null) {
				 tileRaster.image = image;
			 }
		 }
		 catch(Exception ex) {
			 ex.printStackTrace();
		 }
	 }

	 public void run() {
		 try {
			 loadTile();
		 }
		 catch(Exception ex) {
			 ex.printStackTrace();
		 }
		 finally {
			 // Runs even after an exception or cancellation, so the map repaints with whatever
			 // images the tiles now hold.
			 clearMapName();
			 map.refresh();
		 }
	 }

	 /**
	  * Reads rootPath + "gvSIG/maps/" + mapName + "/" + converted cache path + "a.png" into image;
	  * an exception leaves image null, and the finally block closes the stream and the file
	  * connection.
	  */
	 private void loadFromDisk(StringBuffer idCache) {
		 FileConnector fc = null;
		 InputStream is = null;
		 StringBuffer cacheDir = new StringBuffer();
		 byte[] bImg = null;

		 try {

			 if(isCancelled()) {
				 return;
			 }
			 if (idCache==null) {
				 return;
			 }
			 cacheDir.append(Config.getInstance().rootPath);
			 cacheDir.append("gvSIG/");
		 	 
			 cacheDir.append("maps/" + mapName)
			.append("/");
			fc = new FileConnector(cacheDir.toString());
			idCache = TileConversor.toCachePath(idCache);
			fc.open(idCache + "a.png", Connector.READ_WRITE, false);
			int totalSize = (int)fc.connection.fileSize();
		 	// An empty cache file counts as a miss and is deleted.
		 	if (totalSize<=0) {
		 		fc.connection.delete();
		 		return;
		 	}
			bImg = new byte[totalSize];
			int position = 0;
			int numBytes = 0;
			int bytesNeeded = totalSize;
			if (isCancelled())
			 {
			   return;
			 }
			is = fc.connection.openInputStream();
			// Reads chunks of at most 4096 bytes until the file size is reached or read returns
			// -1; e.g. 10000 bytes take reads of 4096, 4096 and 1808.
			while ((position != totalSize) && (numBytes != -1))
			 {
				 bytesNeeded = totalSize - position > 4096 ? 4096 : totalSize - position;
				 numBytes = is.read(bImg, position, bytesNeeded);

				 if (numBytes > 0)
				 {
					 position += numBytes;
				 }

			}
			image = Image.createImage(bImg, 0, bImg.length);
		} catch (Exception ex) {
		 }
		 finally {
			 try {
				 if (is!=null) {
					 is.close();
				 }
				 if (fc!=null) {
					 fc.close();
				 }

			 }catch(Exception ex) {
				 ex.printStackTrace();
			}
		 }
	 }
}
