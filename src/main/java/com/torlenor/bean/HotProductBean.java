/*
 * Getter-only Gson target for the home page reply; either list stays null when the JSON lacks it.
 */
package com.torlenor.bean;

import java.util.ArrayList;

/**
 * 首页数据：热门衣服（popFileList）和促销（promFileList）。
 */
public class HotProductBean {

	private String result;

	private ArrayList<ProductBean> popFileList;

	private ArrayList<SaleBean> promFileList;

	public String getResult() {
		return result;
	}

	public ArrayList<ProductBean> getPopFileList() {
		return popFileList;
	}

	public ArrayList<SaleBean> getPromFileList() {
		return promFileList;
	}
}
