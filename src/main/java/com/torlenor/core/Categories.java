/*
 * Index 0 to 4 map in order to product_1 to product_5.
 */
package com.torlenor.core;

/**
 * 商品界面五个分类按钮对应的搜索关键字（product_1 … product_5）。
 */
public class Categories {
	public static String[] categories = { "上衣", "裤子", "裙子", "外套", "童装" };
}
