/*
 * Holds the count field that Gson reads from a reply; it stays 0 when the field is absent.
 */
package com.torlenor.weibo;

/**
 * 腾讯微博发表接口的应答，Gson 按字段名读取；count 为 0 表示发表成功
 */
public class Stats {

	private int count;

	public int getCount() {
		return count;
	}
}
