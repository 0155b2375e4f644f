/*
 * Each public method posts form parameters to one page under SERVICE_URL and turns the JSON reply
 * into the matching bean type. All of them go through post, which builds an HttpManager, logs the
 * raw reply and parses it with Gson, using the Type from a type-token class. toParams flattens map
 * parameters into name-value pairs; getHotProducts builds its single DeviceId pair itself. A null
 * return means no reply, a reply not ending in '}', or a Gson failure.
 */
package com.torlenor.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.torlenor.bean.DetailShopsBean;
import com.torlenor.bean.HotProductBean;
import com.torlenor.bean.ProductDetailBean;
import com.torlenor.bean.ReceiveBean;
import com.torlenor.bean.SearchBean;
import com.torlenor.core.HttpManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 向服务器请求数据，应答的 JSON 解析为对应的 Bean；没有应答或不是 JSON 时返回 null
 */
public class DataRequests {

	static final String SERVICE_URL = "http://www.service.example/app/";

	/** 衣服详情，参数 product_id */
	public static ProductDetailBean getProductDetail(Context context, Map<String, String> map) {
		return post(context, "clothdetail.aspx", toParams(map), new ProductDetailTypeToken().getType(), "getProductDetail");
	}

	/** 首页热门衣服和促销，query 为设备号 */
	public static HotProductBean getHotProducts(Context context, String query) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("DeviceId", query));
		return post(context, "clothhot.aspx", params, new HotProductTypeToken().getType(), "getHotProducts");
	}

	/** 评论列表，参数 ClothId、p */
	public static ReceiveBean getReceiveData(Context context, Map<String, String> map) {
		return post(context, "clothcomment.aspx", toParams(map), new ReceiveTypeToken().getType(), "getReceiveData");
	}

	/** 关键字搜索，参数 keyword、p */
	public static SearchBean search(Context context, Map<String, String> map) {
		return post(context, "clothsearch.aspx", toParams(map), new SearchTypeToken().getType(), "search");
	}

	/** 购买商家列表，参数 product_id、p */
	public static DetailShopsBean getShopList(Map<String, String> map) {
		// Passes a null Context; HttpManager.request does not use its context.
		return post(null, "clothshops.aspx", toParams(map), new DetailShopsTypeToken().getType(), "getShopList");
	}

	/**
	 * A null map gives an empty list, so the request is posted with an empty body.
	 */
	private static List<NameValuePair> toParams(Map<String, String> map) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (map != null) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		return params;
	}

	private static <T> T post(Context context, String page, List<NameValuePair> params, Type type, String name) {
		T bean = null;
		String jsonStr = null;
		HttpManager httpManager = new HttpManager(SERVICE_URL + page);
		// request returns null on a network error or a status other than 200.
		jsonStr = httpManager.request(context, params);
		Log.d("System.out", "DataRequests." + name + "|jsonStr=" + jsonStr);
		// Turning null into "null" lets the single check below reject both a missing reply and a
		// literal null body.
		if (jsonStr == null) {
			jsonStr = "null";
		}

		// Only a reply whose last character is '}' is parsed, so a top-level array or trailing
		// whitespace gives null. The empty check comes first, so substring never gets an index of
		// -1.
		if (!"".equals(jsonStr) && !"null".equals(jsonStr) && "}".equals(jsonStr.substring(jsonStr.length() - 1))) {
			Gson g = new Gson();
			// Either Gson failure is logged and leaves bean null instead of reaching the caller.
			try {
				bean = g.fromJson(jsonStr, type);
			} catch (IllegalArgumentException e1) {
				bean = null;
				Log.e("System.out", "DataRequests." + name + "|IllegalArgumentException", e1);
			} catch (JsonParseException e2) {
				bean = null;
				Log.e("System.out", "DataRequests." + name + "|JsonParseException", e2);
			}
		}
		return bean;
	}
}
