package com.landavo.aihuasheng.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class HttpTools {

	/** Downloads and decodes an image; blocking, so it runs off the main thread. */
	public static Bitmap downBitmapByHttp(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Ten seconds to connect and between reads; a timeout throws an IOException.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		InputStream in = conn.getInputStream();
		try {
			// decodeStream returns null for data that is not an image; stream and connection are
			// closed either way.
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
			conn.disconnect();
		}
	}
}
