/*
 * Gson target for a search reply; SearchPageTask appends filelist only when result equals "true".
 * It is Serializable, with serialVersionUID fixed at 1.
 */
package com.torlenor.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 搜索/识别结果：result 为 "true" 时 filelist 是本页的衣服，total 是总数，addition 是 "a|b|c|d|e" 五个附加条件。
 */
public class SearchBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String result;

	private int total;

	private ArrayList<SearchProductBean> filelist;

	private String addition;

	public String getResult() {
		return result;
	}

	public int getTotal() {
		return total;
	}

	public ArrayList<SearchProductBean> getFilelist() {
		return filelist;
	}

	public String getAddition() {
		return addition;
	}
}
