// Stand-in for the Tencent weibo SDK class com.tencent.weibo.api.T_API: only the members this app calls.
package com.tencent.weibo.api;

import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.StubHttp;
import com.torlenor.core.HttpUploader;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** 发表微博：返回服务器的应答文字（format 指定的格式，如 json） */
public class T_API {

	static final String ADD_URL = "http://open.t.qq.com/api/t/add";
	static final String ADD_PIC_URL = "http://open.t.qq.com/api/t/add_pic";

	/** 发表一条文字微博 */
	public String add(OAuth oauth, String format, String content, String clientip) throws IOException {
		return StubHttp.post(ADD_URL, params(oauth, format, content, clientip));
	}

	/** 发表一条带图片的微博，图片为字段 pic */
	public String add_pic(OAuth oauth, String format, String content, String clientip, String picPath)
			throws IOException {
		return HttpUploader.upload(null, ADD_PIC_URL, params(oauth, format, content, clientip),
				Collections.singletonMap("pic", new File(picPath)));
	}

	private static Map<String, String> params(OAuth oauth, String format, String content, String clientip) {
		// In this stub the token and consumer key go out unsigned; under OAuth 1.0 each call also
		// carries a signature, nonce and timestamp.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("format", format);
		params.put("content", content);
		params.put("clientip", clientip);
		params.put("oauth_token", oauth.getOauth_token());
		params.put("oauth_consumer_key", oauth.getOauth_consumer_key());
		return params;
	}
}
