package com.ObleVel.biyontterpro.Util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads images over HTTP.
 */
public class HttpClient {
	private static final int TIMEOUT = 15000;

	/**
	 * Throws on a path that is not an http(s) URL, on an HTTP error and on data that is no image.
	 */
	public static Bitmap getImage(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
			}
			InputStream in = connection.getInputStream();
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				if (bitmap == null) {
					throw new IOException("not an image: " + url);
				}
				return bitmap;
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
