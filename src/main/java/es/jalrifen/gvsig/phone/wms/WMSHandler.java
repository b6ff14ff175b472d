package es.jalrifen.gvsig.phone.wms;

import es.jalrifen.gvsig.phone.geom.Pixel;
import es.jalrifen.gvsig.phone.map.Layer;
import es.jalrifen.gvsig.phone.map.Map;
import es.jalrifen.gvsig.phone.map.TileRaster;

/**
 * Builds the request of each tile for the configured service.
 */
public class WMSHandler {
	public static String format = "image/png";
	private static Layer layer = null;
	private static String baseUrl = null;
	private static String layerName = null;
	private static String srs = null;
	private static String params = null;

	public static void configure(Layer layer, String baseUrl, String layerName, String format,
			String srs, String params) {
		WMSHandler.layer = layer;
		WMSHandler.baseUrl = baseUrl;
		WMSHandler.layerName = layerName;
		WMSHandler.format = format;
		WMSHandler.srs = srs;
		WMSHandler.params = params;
	}

	/**
	 * Sets the raster's url: types up to 2 a zoom/column/row tile path under the base url, 4 a
	 * WMTS GetTile, any other a WMS GetMap of the raster's extent. The server's params go last.
	 */
	public static void prepareTile(int type, TileRaster raster) {
		Pixel p = raster.position;
		StringBuffer sb = new StringBuffer(baseUrl);
		if (type <= 2) {
			sb.append(Map.zoomLevel).append('/').append(p.x).append('/').append(p.y).append(".png");
		} else {
			sb.append(baseUrl.indexOf('?') < 0 ? '?' : '&');
			if (type == 4) {
				sb.append("SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=").append(layerName)
						.append("&STYLE=&FORMAT=").append(format)
						.append("&TILEMATRIXSET=").append(layer.rmsLayer.getTileMatrix())
						.append("&TILEMATRIX=").append(Map.zoomLevel)
						.append("&TILEROW=").append(p.y).append("&TILECOL=").append(p.x);
			} else {
				sb.append("SERVICE=WMS&VERSION=1.1.1&REQUEST=GetMap&STYLES=&LAYERS=").append(layerName)
						.append("&SRS=").append(srs)
						.append("&BBOX=").append(raster.extent.toStringBuffer())
						.append("&WIDTH=").append(raster.size).append("&HEIGHT=").append(raster.size)
						.append("&FORMAT=").append(format);
			}
		}
		if (params != null && params.length() > 0) {
			sb.append(sb.toString().indexOf('?') < 0 ? '?' : '&').append(params);
		}
		raster.url = sb.toString();
	}
}
