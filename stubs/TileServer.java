/*
 * Stand-in for a map server, not a renderer: on 127.0.0.1 it answers zoom/column/row.png tiles,
 * WMTS GetTile and WMS GetMap with a PNG drawn from the request (an outline, and the zoom, column
 * and row or the BBOX), and 404 for what it can't parse and for a tile outside its zoom's range.
 * Run: java stubs/TileServer.java [port]   (default 8080)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class TileServer {
	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", TileServer::handle);
		server.start();
		System.out.println("tile server on http://127.0.0.1:" + port + "/");
	}

	static void handle(HttpExchange ex) throws java.io.IOException {
		String[] lines = null;
		int width = 256, height = 256;
		try {
			Map<String, String> q = new HashMap<>();
			String query = ex.getRequestURI().getRawQuery();
			for (String kv : query == null ? new String[0] : query.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					q.put(kv.substring(0, i).toUpperCase(), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				}
			}
			String request = q.getOrDefault("REQUEST", "");
			Matcher m = Pattern.compile(".*/(\\d+)/(\\d+)/(\\d+)\\.png").matcher(ex.getRequestURI().getPath());
			if (request.equalsIgnoreCase("GetMap")) {
				String[] b = q.get("BBOX").split(",");
				width = Integer.parseInt(q.get("WIDTH"));
				height = Integer.parseInt(q.get("HEIGHT"));
				if (b.length == 4) {
					lines = new String[] {"WMS " + q.get("LAYERS"), "minx " + Double.parseDouble(b[0]),
						"miny " + Double.parseDouble(b[1]), "maxx " + Double.parseDouble(b[2]),
						"maxy " + Double.parseDouble(b[3])};
				}
			} else if (request.equalsIgnoreCase("GetTile")) {
				lines = tile("WMTS " + q.get("LAYER"), q.get("TILEMATRIX"), q.get("TILECOL"), q.get("TILEROW"));
			} else if (m.matches()) {
				lines = tile("tile", m.group(1), m.group(2), m.group(3));
			}
		} catch (Exception e) {
			lines = null;
		}
		System.out.println((lines == null ? 404 : 200) + " " + ex.getRequestURI());
		if (lines == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xe8f0e0));
		g.fillRect(0, 0, width, height);
		g.setColor(Color.BLUE);
		g.drawRect(0, 0, width - 1, height - 1);
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], 8, 20 + 16 * i);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		// The reply is always PNG because FORMAT is never read, whereas a WMS or WMTS server
		// answers in the format the request asks for.
		ex.getResponseHeaders().set("Content-Type", "image/png");
		ex.sendResponseHeaders(200, png.size());
		try (OutputStream os = ex.getResponseBody()) {
			png.writeTo(os);
		}
	}

	// A tile of a 2^zoom by 2^zoom matrix, or null outside it.
	static String[] tile(String title, String zoom, String col, String row) {
		int z = Integer.parseInt(zoom), x = Integer.parseInt(col), y = Integer.parseInt(row);
		if (x < 0 || y < 0 || x >= 1 << z || y >= 1 << z) {
			return null;
		}
		return new String[] {title, "zoom " + z, "col " + x, "row " + y};
	}
}
