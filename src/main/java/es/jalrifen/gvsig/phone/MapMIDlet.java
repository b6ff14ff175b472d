/*
 * Runs once per successful start: the application properties become the Config storage root, an
 * RMSLayer definition, and a Map with its Server and centre; a Layer is then built over both and
 * shown in an LWUIT Form. Display.init has to come before any LWUIT component is made. Every
 * failure is printed, not thrown. If the failure comes before the Map is built, map stays null and
 * the next startApp tries again.
 */
package es.jalrifen.gvsig.phone;

import javax.microedition.midlet.MIDlet;

import bm.core.tools.StringTokenizer;

import com.sun.lwuit.Display;
import com.sun.lwuit.Form;

import es.jalrifen.gvsig.phone.config.Config;
import es.jalrifen.gvsig.phone.geom.Point;
import es.jalrifen.gvsig.phone.map.Extent;
import es.jalrifen.gvsig.phone.map.Layer;
import es.jalrifen.gvsig.phone.map.Map;
import es.jalrifen.gvsig.phone.wms.RMSLayer;
import es.jalrifen.gvsig.phone.wms.Server;

/**
 * Starts the map viewer: reads the layer, the server, the centre, the zoom level and the storage
 * root from the application properties, and shows the map centred there.
 */
public class MapMIDlet extends MIDlet {
	private Map map = null;

	protected void startApp() {
		// MIDP calls startApp again on each resume after pauseApp, so a built map means there is
		// nothing left to do.
		if (map != null) {
			return;
		}
		try {
			Display.init(this);
			Config.getInstance().rootPath = setting("Storage-Root");
			RMSLayer rmsLayer = new RMSLayer();
			// parseInt throws on the empty value of an absent setting, so Layer-Type,
			// Layer-Tile-Size and Map-Zoom are required.
			rmsLayer.type = Integer.parseInt(setting("Layer-Type"));
			rmsLayer.url = setting("Layer-Url");
			rmsLayer.name = setting("Layer-Name");
			rmsLayer.srs = setting("Layer-SRS");
			rmsLayer.tileSize = Integer.parseInt(setting("Layer-Tile-Size"));
			rmsLayer.tileMatrix = setting("Layer-Tile-Matrix-Set");
			rmsLayer.extent = Extent.parse(setting("Layer-Extent"));
			if (rmsLayer.extent != null) {
				// The extent is also filed under the layer's SRS in the capabilities table, where
				// Layer looks it up; a malformed extent parses to null and is filed nowhere.
				rmsLayer.capabilities.extents.put(rmsLayer.srs, rmsLayer.extent);
			}
			rmsLayer.wmtsInfo.url = rmsLayer.url;
			rmsLayer.wmtsInfo.origin = parsePoint(setting("Layer-Origin"));
			StringTokenizer formats = new StringTokenizer(setting("Layer-Formats"), ",");
			for (int i = 0; i < formats.tokenCount; i++) {
				rmsLayer.wmtsInfo.formats.addElement(formats.nextToken());
			}
			// getResolution reads this static zoom level, so it has to be set before the Map and
			// Layer are built.
			Map.zoomLevel = Integer.parseInt(setting("Map-Zoom"));
			map = new Map(new Server(setting("Server-Url"), setting("Server-Params")),
					parsePoint(setting("Map-Center")));
			Layer layer = new Layer(map, rmsLayer);
			layer.recenter(map.getCenter());
			Form form = new Form();
			form.addComponent(map);
			form.show();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// An absent setting reads as empty.
	private String setting(String key) {
		String value = getAppProperty(key);
		return value == null ? "" : value;
	}

	// "x,y", or null when it holds fewer than two numbers.
	private static Point parsePoint(String text) {
		StringTokenizer st = new StringTokenizer(text, ",");
		if (st.tokenCount < 2) {
			return null;
		}
		// For "1.5,-2,7" this gives (1.5, -2), and tokens past the second are ignored; a
		// non-number throws and is caught in startApp.
		return new Point(Double.parseDouble(st.nextToken()), Double.parseDouble(st.nextToken()));
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
