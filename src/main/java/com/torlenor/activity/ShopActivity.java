/*
 * Lists the shops that carry one product. onCreate reads "product_id", shows progress dialog 3 and
 * runs ShopDetailTask for page 1. Later pages are requested by tapping an inflated footer row,
 * which is handled by ShopNextPageClickListener with this activity.
 */
package com.torlenor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torlenor.adapter.ShopsAdapter;
import com.torlenor.bean.ShopsBean;
import com.torlenor.core.AsyncWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShopActivity extends Activity {

	ShopsAdapter adapter;
	Context context;
	ArrayList<ShopsBean> shops;
	private LayoutInflater inflater;
	ListView listView;
	TextView countText;
	int page = 1;
	int pageCount = 1;
	Intent intent;
	String productId;
	private View footerView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.shops);
		super.onCreate(savedInstanceState);
		context = this;
		intent = getIntent();

		inflater = LayoutInflater.from(context);
		// The footer is inflated without a parent and then added to the list before any adapter is
		// set.
		footerView = inflater.inflate(R.layout.shops_footer, null);

		listView = (ListView) findViewById(R.id.shops_listview);
		listView.addFooterView(footerView);
		countText = (TextView) findViewById(R.id.shops_count);

		productId = intent.getStringExtra("product_id");

		AsyncWorker task = new ShopDetailTask(this);
		showDialog(3);

		Map<String, String> map = new HashMap<String, String>();
		map.put("product_id", productId);
		// The first request always asks for page 1; page and pageCount start at 1.
		map.put("p", "1");

		task.execute2(map);

		listView.setOnItemClickListener(new ShopItemClickListener(this));
		// Tapping the footer, not scrolling, is what asks for more shops here.
		footerView.setOnClickListener(new ShopNextPageClickListener(this));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 3:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage("下载数据中,请稍候...");
			break;
		}
		return dialog;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
