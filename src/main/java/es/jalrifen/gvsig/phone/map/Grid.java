/*
 * Keeps a row-major array of rows×cols tiles that covers the map view with at least one spare tile
 * on each axis. layoutTiles gives every slot its map bounds and screen pixel from the layer's
 * viewExtent and offset. pan rotates the array by whole tiles when the offset leaves its allowed
 * range and moves viewExtent to match. loadTiles then cancels pending downloads and queues a
 * DownTask for each tile without an image, nearest to the map center first.
 */
package es.jalrifen.gvsig.phone.map;

import com.sun.lwuit.Graphics;
import com.sun.lwuit.geom.Dimension;

import es.jalrifen.gvsig.phone.geom.Pixel;
import es.jalrifen.gvsig.phone.geom.Point;
import es.jalrifen.gvsig.phone.net.Cancellable;
import es.jalrifen.gvsig.phone.projection.TileConversor;
import es.jalrifen.gvsig.phone.utiles.Tags;
import es.jalrifen.gvsig.phone.wms.RMSLayer;
import es.jalrifen.gvsig.phone.wms.WMSHandler;

public class Grid extends  Cancellable {
	public Layer layer = null;
	private TileRaster tiles[] = null;
	public int rows = 0;
	public int cols = 0;
	public int tileSize = 0;

	public Dimension size;


	/**
	 * Uses the layer's tile size, falling back to Tags.tileSize when it is missing or not
	 * positive; rows and cols are fixed here and are not recomputed if tileSize changes later.
	 */
	public Grid(Layer layer) {
		
		try {
			requestId = new Integer(-1);
			this.layer = layer;
			int width = layer.map.getMapWidth();
			int height = layer.map.getMapHeight();
			try {
				tileSize = layer.rmsLayer.getTileSize();
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}

			if(tileSize<=0) {
				tileSize = Tags.tileSize;
			}

			updateDimensions(width,height,tileSize,tileSize);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * direction true means a positive offset, so dir is -1: tiles move one slot toward the end of
	 * the array, the offset steps back one tile, and the view extent moves one tile west or north.
	 * pixExt is a tile's size in map units, e.g. resolution 10 × 256 px = 2560.
	 */
	private void shift(boolean horizontal, boolean direction, Pixel px) {
		try {
			int dir = direction ? -1 : 1;
			double res = layer.map.getResolution();
			double pixExt = res * tileSize;
			if (horizontal) {
				shiftHorizontal(direction);
				layer.offset = px.translate(dir * tileSize, 0);
				layer.viewExtent.minX += (dir * pixExt);
				layer.viewExtent.maxX += (dir * pixExt);
			} else {
				shiftVertical(direction);
				layer.offset = px.translate(0, dir * tileSize);
				layer.viewExtent.minY += (-dir * pixExt);
				layer.viewExtent.maxY += (-dir * pixExt);
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * px is the proposed grid offset. A positive coordinate leaves a gap before the grid's near
	 * edge, and one below view size minus grid size leaves a gap past its far edge. Either case
	 * shifts that axis by a single tile per call, and downloads start only if some shift happened.
	 */
	public final void pan(Pixel px) {
		try {
			Map map = layer.map;
			boolean actualized = false;
			int mapWidth = map.viewSize.width;
			int mapHeight = map.viewSize.height;
			int gridWidth = size.width;
			int gridHeight = size.height;
		
			if (px.x > 0) {
				shift(true, true, px);
				actualized = true;
			} else if (px.x < (mapWidth - gridWidth)) {
				shift(true, false, px);
				actualized = true;
			}

			// The vertical shift starts from the offset that a horizontal one left.
			if (px.y > 0) {
				shift(false, true, layer.offset);
				actualized = true;
			} else if (px.y < (mapHeight - gridHeight)) {
				shift(false, false, layer.offset);
				actualized = true;
			}

			layoutTiles(layer.viewExtent,actualized);
		}
		catch(Exception ex) {
		 ex.printStackTrace();
		}
	}

	// Number of tiles needed to cover the given length, with a margin tile.
	private static int computeCount(int size, int tileSize, int result) {
		try {
			int quo = size / tileSize;

			if(quo == 0) {
				result = 2;
			}
			else {
				int rest = size % tileSize;
				if (rest == 0) {
					result = quo + 1;
				} else if (rest == 1) {
					result = quo + 2;
				} else if (rest >= 2) {
					result = quo + 2;
				}
			}
		}
		catch(Exception ex) {
		 ex.printStackTrace();
		}
		return result;
	}

	/**
	 * A zero width or height leaves rows, cols and size as they were.
	 */
	private void updateDimensions(int width, int height, int tileWidth, int tileHeight) {
		try {
			if ((height == 0) || (width == 0)) {
				return;
			}

			cols = computeCount(width, tileWidth, cols);
			rows = computeCount(height, tileHeight, rows);

			size = new Dimension(cols * tileSize, rows * tileSize);
		}
		catch(Exception ex) {
		 ex.printStackTrace();
		}
	}

	/**
	 * Walks the slots row-major from the view's top-left corner. Each slot spans patchExtent map
	 * units and sits tileSize pixels right of the previous one; e.g. with 3 cols, 256-px tiles and
	 * offset (-10,-20), slots 0–2 are at x -10, 246 and 502, and slot 3 is at (-10,236). The array
	 * is created only when null, so existing TileRasters are updated in place.
	 */
	public final void layoutTiles(Extent mapExtent, boolean actualized) {
		try {
			Pixel offset = layer.offset;
			Point topLeft = new Point(mapExtent.minX, mapExtent.maxY);
			double res = layer.map.getResolution();
			double patchExtent = res * tileSize;
			Pixel origin = offset.copy();
			Extent bounds = new Extent(topLeft.x,
									   (topLeft.y - patchExtent),
									   topLeft.x + patchExtent,
									   topLeft.y);
			Extent currentTileBounds = bounds.copy();
			Pixel currentTilePx = origin.copy();

			int total = rows * cols;

			int index = 0;
			Point p = null;
			if (tiles == null) {
				tiles = new TileRaster[total];
			}

			for (int i = 0; i < total; i++) {
				TileRaster tileRaster = null;
				if (tiles[i] == null) {
				tileRaster = new TileRaster(
					 null, currentTilePx, currentTileBounds, null, tileSize, layer.map);

				} else {
				tileRaster = tiles[i];
				tileRaster.update(currentTileBounds, currentTilePx, actualized);
				}
				tiles[i] = tileRaster;
				// factor is the column of the next slot, whose bounds are the row's first bounds
				// moved factor tiles east.
				int factor = (i % cols) + 1;

				p = bounds.getMinPoint();
				currentTileBounds = new Extent(p.translate(patchExtent * factor, 0),
					  bounds.getMaxPoint().translate(patchExtent * factor, 0));
				currentTilePx = new Pixel(currentTilePx.x + tileSize, origin.y);

				// end of a row: move down to the start of the next one
				if ((++index % cols) == 0) {
					p = bounds.getMinPoint();
					bounds = new Extent(p.translate(0, -patchExtent),
						bounds.getMaxPoint().translate(0, -patchExtent));
				currentTileBounds = bounds.copy();
				currentTilePx = origin.translate(0, tileSize).copy();
				origin = origin.translate(0,tileSize);
				}
			}
			if(actualized) {
				loadTiles();
			}
		}
		catch(Exception ex) {
		 ex.printStackTrace();
		}
	}

	/**
	 * true copies every tile one row down, walking from the end so each source is read before it
	 * is overwritten, then resets the freed top row. false copies rows up and resets the bottom
	 * row.
	 */
	public final void shiftVertical(boolean direction) {
		TileRaster[] lTiles = tiles;
		try {
			int total = rows * cols;
			int i = total - (cols + 1);

			if (direction) {
				for (; i >= 0; i--) {
					lTiles[i + cols] = lTiles[i].duplicate();
					if ((i / cols) == 0) {
						lTiles[i].reset();
					}
				}
				lTiles[cols - 1].reset();
			} else {
				for (i = cols; i < total; i++) {
					lTiles[i - cols] = lTiles[i].duplicate();
				}
				i = total - cols;
				for (; i < total; i++) {
					lTiles[i].reset();
				}
			}

			tiles = lTiles;
		}
		catch(Exception ex) {
		 ex.printStackTrace();
		}
	}

	 /**
	  * true moves each tile one index up while walking backwards, so a row's last tile lands in
	  * the next row's first slot and is reset, as is slot 0. false moves tiles one index down and
	  * resets slots cols-1, 2·cols-1, and so on up to rows·cols-1.
	  */
	 public final void shiftHorizontal(boolean direction) {
		 TileRaster[] lTiles = tiles;
		 try {
			 int total = rows * cols;
			 int i = total - 1;
			 if (direction) {
				 for (; i > 0; i--) {
				 lTiles[i] = lTiles[i - 1].duplicate();
				 if ((i % cols) == 0) {
						lTiles[i].reset();
				 }
				 }
				 lTiles[0].reset();
			 } else {
				 for (i = 0; i < total - 1; i++) {
					lTiles[i] = lTiles[i + 1].duplicate();
				 }

				 for (i = 1; i <= rows; i++) {
					lTiles[(i * cols) - 1].reset();
				 }
			 }

			 tiles = lTiles;
		 }
		 catch(Exception ex) {
		 ex.printStackTrace();
		}
	 }

	 /**
	  * Empties the single-thread pool's queue, marks the grid cancelled and increments requestId,
	  * so tasks created afterwards carry a new id.
	  */
	 public final void cancelDownloads() {
		 try {
			 ThreadPool pool = ThreadPool.getInstance(1);
			 pool.clearTasks();
			 setCancelled(true);
			 requestId = new Integer(requestId.intValue() + 1);
		 }
		 catch(Exception ex) {
		 ex.printStackTrace();
		}
	}

	 public final void loadTiles() {
		 try {

			 cancelDownloads();

			 // Sorting a copy keeps the slot order that layoutTiles and the shift methods rely on.
			 TileRaster[] tmpRasters = new TileRaster[rows * cols];
			 System.arraycopy(tiles, 0, tmpRasters, 0, rows * cols);

			 sortTiles(tmpRasters);
			 TileRaster tileRaster = null;
		 int total = tmpRasters.length;
		 		RMSLayer rmsLayer = layer.rmsLayer;
		 	String format = null;
		 	Pixel p = null;
		 	for (int i = 0; i < total; i++) {
		 		tileRaster = tmpRasters[i];
			// The tile's position in the service's tiling is computed from its extent center, the
			// zoom, the resolution, the layer origin and the tile matrix before WMSHandler
			// prepares the tile.
			try {
				p = TileConversor.toTilePixel(
					 tileRaster.extent.getCenter().x,
					tileRaster.extent.getCenter().y,
					 layer.projection,
					 rmsLayer.type,
					 Map.zoomLevel,
					 layer.map.getResolution(),
					 layer.origin,
					 rmsLayer.getTileMatrix()
				  );

				tileRaster.setPosition(p);
				WMSHandler.prepareTile(rmsLayer.type, tileRaster);

			}
			catch(Exception ex) {
				ex.printStackTrace();
			}

			format = WMSHandler.format;

			   System.gc();
		  try {
		   // Queues only tiles that still have no image, and none while WMSHandler.format is
		   // image/gif.
		   if ((tileRaster.image == null) &&
					(format.compareTo("image/gif") != 0)) {
					DownTask task = new DownTask(tileRaster, requestId,
						  layer.map, false, Map.zoomLevel, rmsLayer.name);
					ThreadPool pool = ThreadPool.getInstance(1);
					pool.addTask(task);
				 }
			}
			catch(Exception ex) {
		 ex.printStackTrace();
		   }
		 }
		 }
		 catch(Exception ex) {
			 ex.printStackTrace();
		}
	}

	 // Bubble sort by distance to the map center, so the nearest tiles load first.
	 private void sortTiles(TileRaster[] tmpTiles) {
		 Map map = layer.map;
		try {
			int numElements = tmpTiles.length;
			int n, m;

			Point center = map.getCenter();

			for (n = 1; n < numElements; n++) {
			   for (m = 0; m < numElements - 1; m++) {
				  if (tmpTiles[m].extent.getCenter().distance(center) >
			 tmpTiles[m + 1].extent.getCenter().distance(center)) {
								 swap(tmpTiles, m, (m + 1));
				 }
			  }
			 }
		}
		catch(Exception ex) {
		 ex.printStackTrace();
		}
	}

	 private static void swap(TileRaster[] list, int i, int j) {
		 try {
			TileRaster temp = list[i];
			list[i] = list[j];
			list[j] = temp;
		 }
		 catch(Exception ex) {
		 ex.printStackTrace();
		}
	 }

	public final void paint(Graphics g) {
		 TileRaster[] currentTiles = tiles;
		try {
			int total = rows * cols;


			for (int i = 0; i < total; i++) {
			currentTiles[i].paint(g);
			}
		}
		catch(Exception ex) {
			 ex.printStackTrace();
		}
	}

	 /**
	  * Destroys every tile and drops the array, so the next layoutTiles builds new TileRasters.
	  */
	 public final void clearTiles() {
		 TileRaster[] currentTiles = tiles;
		try {
			if (currentTiles == null) {
			return;
			}

			int size = currentTiles.length;
			for (int i = 0; i < size; i++) {

				currentTiles[i].destroy();

				currentTiles[i] = null;
			}
			this.tiles = null;
		}
		catch(Exception ex) {
			 ex.printStackTrace();
		}
	}
}
