// Stand-in for the Tencent weibo SDK class com.tencent.weibo.utils.Configuration: only the members this app calls.
package com.tencent.weibo.utils;

/** SDK 的全局设置 */
public class Configuration {

	/** 本机 IP，发微博时作 clientip */
	public static String wifiIp = "127.0.0.1";
}
