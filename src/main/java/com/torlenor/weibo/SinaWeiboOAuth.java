package com.torlenor.weibo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 新浪微博 OAuth 授权：取 request token，再用浏览器打开授权页，授权后回到 callback
 */
public class SinaWeiboOAuth {

	private final String consumerKey;
	private final String consumerSecret;
	private final String callback;
	private final String requestTokenUrl;
	private final String accessTokenUrl;
	private final String authorizeUrl;

	private String requestToken;
	private String requestTokenSecret;

	public SinaWeiboOAuth(String consumerKey, String consumerSecret, String callback, String requestTokenUrl,
			String accessTokenUrl, String authorizeUrl) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		this.callback = callback;
		this.requestTokenUrl = requestTokenUrl;
		this.accessTokenUrl = accessTokenUrl;
		this.authorizeUrl = authorizeUrl;
	}

	/**
	 * 取 request token 并打开授权页。
	 * 返回 0：已打开授权页；1：应答中没有 token；null：网络不通。
	 */
	public Integer authorize(final Activity activity) {
		String reply;
		try {
			reply = get(requestTokenUrl + "?oauth_consumer_key=" + URLEncoder.encode(consumerKey, "UTF-8")
					+ "&oauth_callback=" + URLEncoder.encode(callback, "UTF-8"));
		} catch (IOException e) {
			Log.e("System.out", "SinaWeiboOAuth.authorize|request_token fail", e);
			return null;
		}
		Log.d("System.out", "SinaWeiboOAuth.authorize|reply=" + reply);
		requestToken = null;
		requestTokenSecret = null;
		try {
			for (String pair : reply.trim().split("&")) {
				int eq = pair.indexOf('=');
				if (eq <= 0) {
					continue;
				}
				String name = pair.substring(0, eq);
				String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				if ("oauth_token".equals(name)) {
					requestToken = value;
				} else if ("oauth_token_secret".equals(name)) {
					requestTokenSecret = value;
				}
			}
			if (requestToken == null || "".equals(requestToken) || requestTokenSecret == null) {
				return 1;
			}
			final Uri uri = Uri.parse(authorizeUrl + "?oauth_token=" + URLEncoder.encode(requestToken, "UTF-8")
					+ "&oauth_callback=" + URLEncoder.encode(callback, "UTF-8"));
			// 授权页由浏览器打开，回到 callback 时由 BlogActivity 接收
			activity.runOnUiThread(new Runnable() {
				public void run() {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
			});
		} catch (IllegalArgumentException e) {
			Log.e("System.out", "SinaWeiboOAuth.authorize|bad reply", e);
			return 1;
		} catch (IOException e) {
			Log.e("System.out", "SinaWeiboOAuth.authorize|encoding", e);
			return 1;
		}
		return 0;
	}

	private static String get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(url + " -> " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] bytes = new byte[1024];
				int n;
				while ((n = in.read(bytes)) > 0) {
					buffer.write(bytes, 0, n);
				}
				return new String(buffer.toByteArray(), "UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
