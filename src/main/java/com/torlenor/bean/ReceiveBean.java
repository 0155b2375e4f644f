/*
 * Gson target for one comment page; total counts all comments, while fileList holds only this page
 * and may be null.
 */
package com.torlenor.bean;

import java.util.ArrayList;

/**
 * 评论列表：total 为评论总数，fileList 为本页的评论。
 */
public class ReceiveBean {

	private String result;

	private int total;

	private ArrayList<AuthBean> fileList;

	public String getResult() {
		return result;
	}

	public int getTotal() {
		return total;
	}

	public ArrayList<AuthBean> getFileList() {
		return fileList;
	}
}
