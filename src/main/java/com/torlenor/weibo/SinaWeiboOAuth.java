/*
 * First step of an OAuth 1.0 authorisation. authorize sends the consumer key and callback to the
 * request token URL through HttpManager and pulls oauth_token out of the form-encoded reply. It
 * then opens the authorise page in a browser with that token and the same callback. Only the
 * browser launch is posted to the UI thread, so authorize can be called from a worker thread.
 */
package com.torlenor.weibo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.torlenor.core.HttpManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 新浪微博 OAuth 授权：取 request token，再用浏览器打开授权页，授权后回到 callback
 */
public class SinaWeiboOAuth {

	private final String consumerKey;
	private final String callback;
	private final String requestTokenUrl;
	private final String authorizeUrl;

	public SinaWeiboOAuth(String consumerKey, String consumerSecret, String callback, String requestTokenUrl,
			String accessTokenUrl, String authorizeUrl) {
		this.consumerKey = consumerKey;
		this.callback = callback;
		this.requestTokenUrl = requestTokenUrl;
		this.authorizeUrl = authorizeUrl;
	}

	/**
	 * 取 request token 并打开授权页。
	 * 返回 0：已打开授权页；1：应答中没有 token；null：网络不通。
	 */
	public Integer authorize(final Activity activity) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("oauth_consumer_key", consumerKey));
		params.add(new BasicNameValuePair("oauth_callback", callback));
		String reply = new HttpManager(requestTokenUrl).request(activity, params);
		Log.d("System.out", "SinaWeiboOAuth.authorize|reply=" + reply);
		// A null reply is reported as null, which is kept apart from 1 (a reply that carries no
		// token).
		if (reply == null) {
			return null;
		}
		// 应答形如 oauth_token=..&oauth_token_secret=..
		String requestToken = null;
		// Pairs are split on & only, and values are used as received, without URL decoding. The =
		// in the prefix keeps oauth_token_secret from matching. If oauth_token appears twice, the
		// last one wins.
		for (String pair : reply.trim().split("&")) {
			if (pair.startsWith("oauth_token=")) {
				requestToken = pair.substring("oauth_token=".length());
			}
		}
		if (requestToken == null || "".equals(requestToken)) {
			return 1;
		}
		// Uri.Builder encodes the token and callback as query parameters and keeps any query that
		// authorizeUrl already has.
		final Uri uri = Uri.parse(authorizeUrl).buildUpon().appendQueryParameter("oauth_token", requestToken)
				.appendQueryParameter("oauth_callback", callback).build();
		// 授权页由浏览器打开，回到 callback 时由 BlogActivity 接收
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		});
		return 0;
	}
}
