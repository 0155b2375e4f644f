/*
 * Posts a status with a stored token pair and checks the reply. post sends the token, secret and
 * text through HttpManager to UPDATE_URL. A JSON object with an id field counts as success, and
 * post then returns a WeiboSession for the same pair so the caller can keep it. Every other
 * outcome, from missing input to a failed request or an unexpected body, returns null.
 */
package com.torlenor.weibo;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.torlenor.core.HttpManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用已授权的 token 发表一条微博（新浪 statuses/update）
 */
public class SinaWeiboPoster {

	static final String UPDATE_URL = "http://api.t.sina.com.cn/statuses/update.json";

	/**
	 * 发表 content；成功（应答为带 id 的 JSON）时返回这组 token 的会话，否则返回 null
	 */
	public static WeiboSession post(String token, String tokenSecret, String content, boolean shareFlag) {
		if (token == null || tokenSecret == null || content == null || "".equals(content)) {
			return null;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("oauth_token", token));
		params.add(new BasicNameValuePair("oauth_token_secret", tokenSecret));
		params.add(new BasicNameValuePair("status", content));
		String reply = new HttpManager(UPDATE_URL).request(null, params);
		Log.d("System.out", "SinaWeiboPoster.post|shareFlag=" + shareFlag + ",reply=" + reply);
		// A quick check that skips parsing anything not ending in }, such as an empty or
		// plain-text body.
		if (reply == null || !reply.trim().endsWith("}")) {
			return null;
		}
		try {
			JsonElement json = JsonParser.parseString(reply);
			// A JSON object without id, or a top-level array, counts as failure.
			if (json.isJsonObject() && json.getAsJsonObject().has("id")) {
				return new WeiboSession(token, tokenSecret);
			}
		} catch (JsonParseException e) {
			Log.e("System.out", "SinaWeiboPoster.post|JsonParseException", e);
		}
		return null;
	}
}
