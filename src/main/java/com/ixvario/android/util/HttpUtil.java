package com.ixvario.android.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpUtil {

	/**
	 * "?k=v&k2=v2" with the values as the caller gives them (some callers encode theirs), null
	 * values left out; "" for no parameters, so a query without parameters is its URL.
	 */
	public static String encodeParameters(Map<String, ?> parameters) {
		if (parameters == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, ?> entry : parameters.entrySet()) {
			if (entry.getValue() != null) {
				sb.append(sb.length() == 0 ? "?" : "&").append(entry.getKey()).append('=').append(entry.getValue());
			}
		}
		return sb.toString();
	}

	/** A blocking GET of url with the parameters; the body read as UTF-8. */
	public static String doGet(String url, Map<String, ?> parameters) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url + encodeParameters(parameters)).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		InputStream is = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			is.close();
			conn.disconnect();
		}
	}
}
