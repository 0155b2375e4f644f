// Stand-in for the Tencent weibo SDK class com.tencent.weibo.utils.OAuthClient: only the members this app calls.
package com.tencent.weibo.utils;

import com.tencent.weibo.beans.OAuth;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** 取腾讯微博的 request token */
public class OAuthClient {

	static final String REQUEST_TOKEN_URL = "http://open.t.qq.com/cgi-bin/request_token";

	/**
	 * GET request_token；应答 "oauth_token=T&oauth_token_secret=S" 时把 token/secret 记入 oauth，
	 * 状态 0；应答中没有 token 时状态 1。网络失败抛出 IOException。
	 */
	public OAuth requestToken(OAuth oauth) throws IOException {
		// In this stub only the consumer key and callback are sent, unsigned; an OAuth 1.0
		// request_token call also carries a signature made with the consumer secret, a nonce and a
		// timestamp.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("oauth_consumer_key", oauth.getOauth_consumer_key());
		params.put("oauth_callback", oauth.getOauth_callback());
		String reply = StubHttp.get(REQUEST_TOKEN_URL, params);
		String token = null;
		String secret = null;
		for (String pair : reply.trim().split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			String name = pair.substring(0, eq);
			String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			if ("oauth_token".equals(name)) {
				token = value;
			} else if ("oauth_token_secret".equals(name)) {
				secret = value;
			}
		}
		if (token == null || "".equals(token)) {
			oauth.setStatus(1);
		} else {
			oauth.setOauth_token(token);
			oauth.setOauth_token_secret(secret == null ? "" : secret);
			oauth.setStatus(0);
		}
		return oauth;
	}
}
