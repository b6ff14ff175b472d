package es.jalrifen.gvsig.phone.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HTTPHandler {
	/**
	 * GETs url. Returns the body on HTTP 200, and null on another status, on an error, or when c
	 * is cancelled while reading.
	 */
	public static byte[] download(String url, Cancellable c) {
		HttpConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpConnection) Connector.open(url);
			conn.setRequestMethod(HttpConnection.GET);
			if (conn.getResponseCode() != HttpConnection.HTTP_OK) {
				return null;
			}
			is = conn.openInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				if (c != null && c.isCancelled()) {
					return null;
				}
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		finally {
			try {
				if (is != null) {
					is.close();
				}
				if (conn != null) {
					conn.close();
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
