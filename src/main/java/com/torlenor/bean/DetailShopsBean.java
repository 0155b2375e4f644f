/*
 * Getter-only Gson target; fileList stays null when the JSON has no such field.
 */
package com.torlenor.bean;

import java.util.ArrayList;

/**
 * 购买商家列表：shops 为商家总数，fileList 为本页的商家。
 */
public class DetailShopsBean {

	private String result;

	private int shops;

	private ArrayList<ShopsBean> fileList;

	public String getResult() {
		return result;
	}

	public int getShops() {
		return shops;
	}

	public ArrayList<ShopsBean> getFileList() {
		return fileList;
	}
}
