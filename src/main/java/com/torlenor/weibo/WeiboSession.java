/*
 * Immutable pair of token and token secret. SinaWeiboPoster returns one after a successful post so
 * the caller keeps the credentials that worked.
 */
package com.torlenor.weibo;

/**
 * 微博授权得到的 token 和 token secret
 */
public class WeiboSession {

	private final String token;

	private final String tokenSecret;

	public WeiboSession(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}
}
