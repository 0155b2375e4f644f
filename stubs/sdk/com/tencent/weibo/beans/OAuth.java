// Stand-in for the Tencent weibo SDK class com.tencent.weibo.beans.OAuth: only the members this app calls.
package com.tencent.weibo.beans;

/** OAuth 1.0 的参数：回调地址、应用的 key/secret、取得的 token/secret，以及上次请求的状态（0 成功，1 失败） */
public class OAuth {

	private String oauth_callback;
	private String oauth_consumer_key = "";
	private String oauth_consumer_secret = "";
	private String oauth_token = "";
	private String oauth_token_secret = "";
	private int status = 0;

	public OAuth(String callback) {
		this.oauth_callback = callback;
	}

	public String getOauth_callback() {
		return oauth_callback;
	}

	public String getOauth_consumer_key() {
		return oauth_consumer_key;
	}

	public void setOauth_consumer_key(String oauth_consumer_key) {
		this.oauth_consumer_key = oauth_consumer_key;
	}

	public String getOauth_consumer_secret() {
		return oauth_consumer_secret;
	}

	public void setOauth_consumer_secret(String oauth_consumer_secret) {
		this.oauth_consumer_secret = oauth_consumer_secret;
	}

	public String getOauth_token() {
		return oauth_token;
	}

	public void setOauth_token(String oauth_token) {
		this.oauth_token = oauth_token;
	}

	public String getOauth_token_secret() {
		return oauth_token_secret;
	}

	public void setOauth_token_secret(String oauth_token_secret) {
		this.oauth_token_secret = oauth_token_secret;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
