/*
 * Getter-only Gson target; both fields stay null when the JSON lacks them.
 */
package com.torlenor.bean;

/**
 * 首页底部的促销项：id 为衣服编号，name 为显示的名称。
 */
public class SaleBean {

	private String id;

	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
