/*
 * Builds a multipart/form-data body in memory, text fields first and files after, then posts it in
 * one write with HttpManager's timeouts. Unlike HttpManager, every failure is thrown as an
 * IOException, so callers must catch it. Each file's whole content is held in memory before
 * sending, so memory use grows with file size.
 */
package com.torlenor.core;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * multipart/form-data 上传（表单字段 + 文件）。
 */
public class HttpUploader {

	private static final String CRLF = "\r\n";

	/** 上传，返回应答正文；文件读不到、网络错误或非 200 时抛出 IOException */
	public static String upload(Context context, String url, Map<String, String> fields,
			Map<String, File> files) throws IOException {
		// The boundary comes from the current time in milliseconds, so it differs between calls.
		String boundary = "----torlenor" + System.currentTimeMillis();
		// 先在内存中拼好请求体，以便给出 Content-Length
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (fields != null) {
			for (Map.Entry<String, String> field : fields.entrySet()) {
				// Each field part is "--" plus the boundary, a name header, a text content type
				// and a blank line, followed by the value and a closing CRLF.
				body.write(("--" + boundary + CRLF
						+ "Content-Disposition: form-data; name=\"" + field.getKey() + "\"" + CRLF
						+ "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF).getBytes("UTF-8"));
				// A null value sends an empty part instead of being skipped.
				if (field.getValue() != null) {
					body.write(field.getValue().getBytes("UTF-8"));
				}
				body.write(CRLF.getBytes("UTF-8"));
			}
		}
		if (files != null) {
			for (Map.Entry<String, File> file : files.entrySet()) {
				body.write(("--" + boundary + CRLF
						+ "Content-Disposition: form-data; name=\"" + file.getKey()
						+ "\"; filename=\"" + file.getValue().getName() + "\"" + CRLF
						+ "Content-Type: application/octet-stream" + CRLF + CRLF).getBytes("UTF-8"));
				// A missing or unreadable file throws FileNotFoundException before any connection
				// is opened.
				InputStream in = new FileInputStream(file.getValue());
				try {
					byte[] bytes = new byte[4096];
					int n;
					while ((n = in.read(bytes)) > 0) {
						body.write(bytes, 0, n);
					}
				} finally {
					in.close();
				}
				body.write(CRLF.getBytes("UTF-8"));
			}
		}
		// "--" + boundary + "--" closes the body; with no fields and no files this line is the
		// whole body.
		body.write(("--" + boundary + "--" + CRLF).getBytes("UTF-8"));

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(HttpManager.TIMEOUT);
			conn.setReadTimeout(HttpManager.TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// body.size() is exact because the full body was built before connecting.
			conn.setFixedLengthStreamingMode(body.size());
			OutputStream out = conn.getOutputStream();
			try {
				body.writeTo(out);
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			return HttpManager.readBody(conn);
		} finally {
			// disconnect runs whether the upload returned or threw.
			conn.disconnect();
		}
	}
}
