/*
 * Binds one service layer to the map and builds its tile Grid. init chooses the projection, full
 * extent, tile origin and request format by the layer's type, then configures WMSHandler. The map
 * field is static, so the map from the latest init is the one every Layer sees, and init registers
 * its Layer as map.layer. recenter rebuilds the grid around a point, and drag turns a pointer
 * position into an offset that Grid.pan applies.
 */
package es.jalrifen.gvsig.phone.map;

import com.sun.lwuit.Graphics;

import es.jalrifen.gvsig.mobile.fmap.proj.CRSFactory;
import es.jalrifen.gvsig.mobile.fmap.proj.Projection;
import es.jalrifen.gvsig.phone.geom.Pixel;
import es.jalrifen.gvsig.phone.geom.Point;
import es.jalrifen.gvsig.phone.projection.TileConversor;
import es.jalrifen.gvsig.phone.utiles.Tags;
import es.jalrifen.gvsig.phone.wms.RMSLayer;
import es.jalrifen.gvsig.phone.wms.WMSHandler;

public class Layer {
   public Extent viewExtent = null;
   public static Map map = null;
   public Grid grid = null;
   public Pixel offset = null;
   public Projection projection = null;
   public Extent extent = null;
   public Point origin = null;
   public RMSLayer rmsLayer = null;

    public Layer(Map map,RMSLayer rmsLayer) {
      try {
        init(map, rmsLayer);
      }
      catch (Exception ex1) {
        ex1.printStackTrace();
      }
   }
   
   /**
    * map and rmsLayer are set before new Grid, whose constructor reads both. The tile size is then
    * copied to TileConversor, the grid and Tags, but the grid keeps the rows and cols its
    * constructor computed.
    */
   public final void init(Map map,RMSLayer rmsLayer) {
	   try {
		      Layer.map = map;
		      map.layer = this;
		      String format = "image/png";
		      this.rmsLayer = rmsLayer;

		      // Types up to 2 use EPSG:3785 with a fixed square extent of ±20037508.34 and the
		      // origin at its south-west corner.
		      if (rmsLayer.type <= 2) {
		        projection = CRSFactory.getCRS("EPSG:3785");
		        extent = new Extent(-2.0037508342789244E07, -2.0037508342789244E07,
		                            2.0037508342789244E07, 2.0037508342789244E07);
		        origin = extent.getMinPoint();
		        WMSHandler.configure(this,
		                                         rmsLayer.url,
		                                         rmsLayer.name,
		                                         format,null,map.server.params);
		      } else if (rmsLayer.type == 4) {
		        // Types 3 and 4 keep PNG only if the service lists it, otherwise they take its
		        // first format. They prefer the service's origin and non-empty URL; type 4 sends
		        // no projection code and type 3 sends one.
		        if (!rmsLayer.wmtsInfo.formats.contains(format)) {
		          format = rmsLayer.wmtsInfo.formats.elementAt(0).toString();
		        }
		        projection = CRSFactory.getCRS(rmsLayer.srs);
		        extent = rmsLayer.getExtent();
		        if (rmsLayer.wmtsInfo.origin != null) {
		          origin = rmsLayer.wmtsInfo.origin;
		        } else {
		          origin = extent.getMinPoint();

		        }

		        String baseURL = null;
		        if (rmsLayer.wmtsInfo.url != null && rmsLayer.wmtsInfo.url.compareTo("") != 0 ) {
		          baseURL = rmsLayer.wmtsInfo.url;
		        } else {
		          baseURL = map.server.url;
		        }

		        WMSHandler.configure(this,
		                                         baseURL,
		                                         rmsLayer.name,
		                                         format, null,map.server.params);
		      } else if (rmsLayer.type == 3) {

		        if (!rmsLayer.wmtsInfo.formats.contains(format)) {
		          format = rmsLayer.wmtsInfo.formats.elementAt(0).toString();
		        }
		        projection = CRSFactory.getCRS(rmsLayer.srs);
		        extent = rmsLayer.getExtent();
		        if (rmsLayer.wmtsInfo.origin != null) {
		          origin = rmsLayer.wmtsInfo.origin;
		        } else {
		          origin = extent.getMinPoint();

		        }
		        String baseURL = null;
		        if (rmsLayer.wmtsInfo.url != null && rmsLayer.wmtsInfo.url.compareTo("") != 0  ) {
		          baseURL = rmsLayer.wmtsInfo.url;
		        } else {
		          baseURL = map.server.url;
		        }
		        WMSHandler.configure(this,
		                                         baseURL,
		                                         rmsLayer.name,
		                                         format, projection.code,map.server.params);
		      } else {
		        projection = CRSFactory.getCRS(rmsLayer.srs);
		        extent = (Extent) rmsLayer.capabilities.extents.get(rmsLayer.srs);
		        origin = extent.getMinPoint();

		        WMSHandler.configure(this,
		                                         map.server.url,
		                                         rmsLayer.name,
		                                         format, projection.code,map.server.params);

		      }

		      grid = new Grid(this);
		      TileConversor.tileSize = rmsLayer.getTileSize();
		      grid.tileSize = rmsLayer.getTileSize();
			  Tags.tileSize = rmsLayer.getTileSize();
			  System.out.println(grid.tileSize);
   }
   catch(Exception ex) {
	   ex.printStackTrace();
   }
   }


   public final void paint(Graphics g) {
   try {
     if (grid != null) {
       grid.paint(g);
     }
   }
   catch(Exception ex) {
	   ex.printStackTrace();
   }
   }

   /**
    * col and row count the whole tiles that fill a positive gap left of and above the view's
    * top-left pixel, at least one; with 256-px tiles, gaps of 100 and 300 give 1 and 600 gives 2.
    * The extent then grows by those tiles, the origin steps back by them (300 − 256 = 44), and
    * clearing forces fresh tiles whose downloads start.
    */
   public final void recenter(Point p) {
     try {
     Extent viewExtent = rmsLayer.computeExtent(p, map.getResolution(),
                                    origin);
     Point topLeft = new Point(viewExtent.minX,
                                viewExtent.maxY);
     Pixel offset = map.converter.toPixel(topLeft);

     int row = 0;
     int col = 0;
     int size = grid.tileSize;
     if (offset.x > 0) {
       if(offset.x<=size) {
         col = 1;
       }
       else {
         col = offset.x / size;
       }
     }
     if (offset.y > 0) {
       if(offset.y<=size) {
         row = 1;
       }
       else {
         row = offset.y / size;
       }
     }
     double mapResolution = map.getResolution();
     double patchExtent = mapResolution * size;

     viewExtent = new Extent(viewExtent.minX -
                             (patchExtent * (col)),
                             viewExtent.minY -
                             (patchExtent * (grid.rows - row - 1)),
                             viewExtent.maxX +
                             (patchExtent * (grid.cols - col - 1)),
                             viewExtent.maxY +
                             (patchExtent * (row)));

     Pixel gridOrigin = new Pixel(offset.x - (col * size),
                                  offset.y - (row * size));

     this.viewExtent = viewExtent;
     this.offset = gridOrigin;

     grid.clearTiles();
     grid.layoutTiles(viewExtent,true);
     }
     catch(Exception ex) {
	   ex.printStackTrace();
     }

   }

   public final void drag(Point pivot, boolean fixedStep) {
     try {
     // Pivots outside the layer's full extent are ignored.
     if(!extent.contains(pivot)) {
        return;
     }

     Point diff = pivot.subtract(map.getCenter());
     int dx = map.converter.toPixel(diff.x);
     int dy = map.converter.toPixel(diff.y);


     // move in fixed steps of 20 pixels instead of the exact distance
     if(fixedStep) {
          if (dx != 0) {
             if (dx < 0) {
                dx = -20;
             }
             if (dx > 0) {
                dx = 20;
             }
          }

          if (dy != 0) {
             if (dy < 0) {
                dy = -20;
             }
             if (dy > 0) {
                dy = 20;
             }
          }
      }

      // With fixedStep, a dx of 35 becomes 20 and the offset moves 20 px left; pan receives a copy
      // and may replace layer.offset itself.
      offset = offset.copy().translate(-dx, dy);
      grid.pan(offset.copy());
     }
     catch(Exception ex) {
    	 ex.printStackTrace();
      }
  }
}
