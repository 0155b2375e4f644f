/*
 * Runs the search for addition button 1. doInBackground sends the listener's map as form pairs
 * through HttpManager and parses the JSON reply into a SearchBean, returning null for any reply it
 * rejects. handleMessage then rebuilds the activity's list: it resets paging, installs a new
 * SearchAdapter and starts one FirstTabImageLoader per product. After either branch it removes
 * dialog 3.
 */
package com.torlenor.activity;

import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.torlenor.adapter.SearchAdapter;
import com.torlenor.bean.SearchBean;
import com.torlenor.core.AsyncWorker;
import com.torlenor.core.HttpManager;
import com.torlenor.util.ImageUrlBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class FirstTabSearchTask extends AsyncWorker {
	final FirstTabListener listener;

	FirstTabSearchTask(FirstTabListener listener) {
		this.listener = listener;
	}

	@Override
	public Object doInBackground(Map<String, String> params) {
		String requestUrl = "http://www.service.example/torlenor/clothquery10.aspx";
		// 第一步，构造要作为post请求参数的实体对象

		List<NameValuePair> listParams = new ArrayList<NameValuePair>();

		listParams.add(new BasicNameValuePair("Type", params.get("Type")));
		listParams.add(new BasicNameValuePair("DeviceId", params
				.get("DeviceId")));
		listParams.add(new BasicNameValuePair("Place", params.get("Place")));
		listParams.add(new BasicNameValuePair("Latitude", params
				.get("Latitude")));
		listParams.add(new BasicNameValuePair("Longitude", params
				.get("Longitude")));
		listParams.add(new BasicNameValuePair("Rect", params.get("Rect")));
		listParams.add(new BasicNameValuePair("Filename", params
				.get("Filename")));
		listParams.add(new BasicNameValuePair("Addition", params
				.get("Addition")));
		HttpManager httpManager = new HttpManager(requestUrl);
		String jsonStr = httpManager.request(listener.activity.context, listParams);
		Log.d("System.out", "ProductAction.getSearchBean|jsonStr=" + jsonStr);
		// Rejects a null reply, an empty one, or one whose last character is not '}'. The empty
		// test must come first, because substring(-1) on "" would throw.
		if (jsonStr == null || "".equals(jsonStr)
				|| !"}".equals(jsonStr.substring(jsonStr.length() - 1))) {
			return null;
		}
		Gson gson = new Gson();
		try {
			// The target type comes from FirstTabTypeToken, which is SearchBean.
			return gson.fromJson(jsonStr,
					new FirstTabTypeToken(this).getType());

		} catch (JsonParseException e) {
			Log.e("System.out", "RegActivity.getSearchBean|JsonParseException",
					e);
			return null;
		} catch (IllegalArgumentException e) {
			Log.e("System.out",
					"RegActivity.getSearchBean|IllegalArgumentException", e);
		}
		return null;
	}

	@Override
	public void handleMessage(Message msg) {

		// A null obj and a result other than "true" both end in the same short toast.
		if (msg.obj != null) {

			SearchBean searchBean = (SearchBean) msg.obj;
			if ("true".equals(searchBean.getResult())) {
				listener.activity.page = 1;
				// Page count is the total divided by 20, rounded up: a total of 45 gives 2 + 1 =
				// 3, and a total of 40 gives exactly 2.
				listener.activity.pageCount = searchBean.getTotal() % 20 == 0 ? searchBean
						.getTotal() / 20
						: searchBean.getTotal() / 20 + 1;
				listener.activity.products = searchBean.getFilelist();
				// A fresh adapter replaces the old one. Loaders still running from earlier
				// searches read the adapter when they finish, so their bitmaps also go into this
				// one.
				listener.activity.adapter = new SearchAdapter(
						listener.activity, listener.activity.products,
						listener.activity.fileName);
				if (listener.activity.adapter != null) {
					// This is set to 1 even when products is null.
					listener.activity.selectedAddition = 1;
					listener.activity.listView
							.setAdapter(listener.activity.adapter);

					if (listener.activity.products != null) {
						int size = listener.activity.products.size();

						for (int i = 0; i < size; i++) {
							String id = listener.activity.products.get(i)
									.getClothId();
							// Each product's logo becomes a URL and gets its own loader, keyed by
							// cloth id.
							String url = ImageUrlBuilder.buildUrl(
									listener.activity.products.get(i).getLogo(),
									1);
							new FirstTabImageLoader(this, url, id)
									.execute("");

						}
					}
				}
			} else {
				Toast.makeText(listener.activity, "网络不通,请稍后再试！",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(listener.activity, "网络不通,请稍后再试！",
					Toast.LENGTH_SHORT).show();
		}
		// Runs after both branches, so the dialog shown by the listener is dismissed.
		listener.activity.removeDialog(3);
	}

}
