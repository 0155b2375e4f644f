/*
 * Posts URL-encoded form data to one URL with HttpURLConnection, using 15-second connect and read
 * timeouts, and reads the reply in the charset the server declares. request turns every failure
 * into null. readBody is also used by HttpUploader.
 */
package com.torlenor.core;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 表单 POST（application/x-www-form-urlencoded, UTF-8）。
 */
public class HttpManager {

	static final int TIMEOUT = 15000;

	private final String url;

	public HttpManager(String url) {
		this.url = url;
	}

	/** 提交表单，返回应答正文；失败或非 200 时返回 null */
	public String request(Context context, List<NameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			if (params != null) {
				for (NameValuePair pair : params) {
					if (form.length() > 0) {
						form.append('&');
					}
					// Names and values are URL-encoded as UTF-8, and a null value leaves nothing
					// after '='. For example, pairs (a, "x y") and (b, null) become "a=x+y&b=".
					form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
					if (pair.getValue() != null) {
						form.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
					}
				}
			}
			byte[] body = form.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The body is built before connecting, so its exact length can be declared and it
			// streams without buffering.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			// Any status other than 200 returns null, the same as a network error.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w("HttpManager", url + " -> " + conn.getResponseCode());
				return null;
			}
			return readBody(conn);
		} catch (IOException e) {
			Log.e("HttpManager", "request failed: " + url, e);
			return null;
		} finally {
			// disconnect runs on every path, including the early return for a bad status.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 按应答的字符集（默认 UTF-8）读出正文 */
	static String readBody(HttpURLConnection conn) throws IOException {
		String charset = "UTF-8";
		String type = conn.getContentType();
		if (type != null) {
			for (String part : type.split(";")) {
				part = part.trim();
				// "charset=" is matched case-insensitively and quotes are stripped, so 'text/html;
				// Charset="GBK"' gives GBK, and a later charset part overrides an earlier one. An
				// unknown name makes new String throw UnsupportedEncodingException, which is an
				// IOException.
				if (part.toLowerCase().startsWith("charset=")) {
					charset = part.substring(8).replace("\"", "").trim();
				}
			}
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] bytes = new byte[4096];
			int n;
			// The loop stops when read returns -1 at end of stream (or 0).
			while ((n = in.read(bytes)) > 0) {
				buffer.write(bytes, 0, n);
			}
			return new String(buffer.toByteArray(), charset);
		} finally {
			in.close();
		}
	}
}
