/*
 * Shows keyword search results. onCreate takes the "keyword" extra, shows progress dialog 3 and
 * runs SearchResultTask for page 1. onScroll runs SearchPageTask for page + 1 when the last row is
 * visible, no request is pending and page is below pageCount. The loading flag, page and pageCount
 * gate that paging, and onScroll itself only ever sets loading to true.
 */
package com.torlenor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torlenor.adapter.SearchAdapter2;
import com.torlenor.bean.SearchProductBean;
import com.torlenor.core.ActivityHelper;
import com.torlenor.core.AsyncWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchActivity extends Activity implements AbsListView.OnScrollListener {
	
	SearchAdapter2 adapter;
	Context context;
	ArrayList<SearchProductBean> products;
	LinearLayout footerView;
	private ProgressBar loadingBar;
	private LayoutInflater inflater;
	ListView listView;
	private ImageView backButton;
	TextView countText;
	int page = 1;
	/**
	 * Starts at 1, so onScroll requests nothing beyond page 1 until this value is raised.
	 */
	int pageCount = 1;
	private Intent intent;
	private LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams fillParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);
	private String keyword;
	boolean loading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_res);
		ActivityHelper.register(this);
		context = this;
		intent = getIntent();
		inflater = LayoutInflater.from(context);

		listView = (ListView) findViewById(R.id.search_listview);

		LinearLayout loadingView = new LinearLayout(this);
		loadingView.setOrientation(LinearLayout.HORIZONTAL);
		loadingBar = new ProgressBar(this);
		loadingBar.setPadding(0, 0, 15, 0);
		loadingView.addView(loadingBar, footerParams);
		TextView loadText = new TextView(this);
		loadText.setText("加载中...");
		loadText.setGravity(Gravity.CENTER_VERTICAL);
		loadingView.addView(loadText, fillParams);
		loadingView.setGravity(Gravity.CENTER);
		footerView = new LinearLayout(this);
		footerView.addView(loadingView, footerParams);
		footerView.setGravity(Gravity.CENTER);

		// Added as a non-selectable footer, so taps on the loading row do not reach the item click
		// listener.
		listView.addFooterView(footerView, null, false);
		listView.setOnScrollListener(this);

		backButton = (ImageView) findViewById(R.id.search_goback);
		countText = (TextView) findViewById(R.id.search_count_tv);

		keyword = intent.getStringExtra("keyword");

		AsyncWorker task = new SearchResultTask(this);
		Map<String, String> map = new HashMap<String, String>();
		// The "searching" dialog is shown before the first request starts.
		showDialog(3);
		map.put("keyword", keyword);
		map.put("p", "1");
		task.execute2(map);

		listView.setOnItemClickListener(new SearchItemClickListener(this));
		backButton.setOnClickListener(new SearchBackClickListener(this));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 3:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage("搜索中,请稍候...");
			break;
		}
		return dialog;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last row, footer included, is visible: 10 products plus the footer make
		// 11 rows, so first row 5 with 6 visible triggers.
		if (!loading && firstVisibleItem + visibleItemCount == totalItemCount) {
			if (page >= pageCount) {
				footerView.setVisibility(View.GONE);
			} else {
				footerView.setVisibility(View.VISIBLE);
				loading = true;
				int nextPage = page + 1;

				AsyncWorker task = new SearchPageTask(this);
				Map<String, String> map = new HashMap<String, String>();
				// Each page request shows the same "searching" dialog as the first load.
				showDialog(3);
				map.put("keyword", keyword);
				map.put("p", "" + nextPage);
				task.execute2(map);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
