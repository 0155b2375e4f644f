/*
 * Home screen with a search box, a central product gallery with page dots, and a bottom gallery
 * that starts hidden. onCreate finds the views, reads the device id, shows progress dialog 3 and
 * starts HotProductLoadTask with an empty parameter map. Selection changes on the central gallery
 * update the row of dots through onItemSelected. Separate listeners handle taps on both galleries
 * and on the search button.
 */
package com.torlenor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torlenor.adapter.ProductAdapter;
import com.torlenor.adapter.SaleAdapter;
import com.torlenor.bean.ProductBean;
import com.torlenor.bean.SaleBean;
import com.torlenor.core.AsyncWorker;
import com.torlenor.ui.DetialGallery;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页界面
 */
public class IndexGalleryActivity extends Activity implements AdapterView.OnItemSelectedListener {
	Context context; // 该Activity类的上下文
	Intent intent;
	
	/**
	 * Holds this activity itself, assigned in onCreate.
	 */
	AdapterView.OnItemSelectedListener itemSelectedListener; // GalleryItem滑动监听器 

	AutoCompleteTextView searchEdit;
	private ImageView searchButton; // 搜索按钮

	LinearLayout centerPointLayout; // 中央图片下的小点点布局
	/**
	 * Number of dots in centerPointLayout; onItemSelected walks only this many children.
	 */
	int pointCount;
	ArrayList<ProductBean> products;
	ArrayList<SaleBean> sales;
	LayoutInflater inflater;
	ProductAdapter productAdapter;
	SaleAdapter saleAdapter;
	DetialGallery centerGallery;
	DetialGallery bottomGallery;
	LinearLayout bottomLayout;
	
	String deviceId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.main);
		super.onCreate(savedInstanceState);
		itemSelectedListener = this;
		context = this;
		intent = getIntent();
		inflater = LayoutInflater.from(context);

		searchEdit = (AutoCompleteTextView) findViewById(R.id.index_search_ev);
		searchButton = (ImageView) findViewById(R.id.index_search_bt);
		centerPointLayout = (LinearLayout) findViewById(R.id.gallery_center_point);
		centerGallery = (DetialGallery) findViewById(R.id.gallery_center);
		bottomGallery = (DetialGallery) findViewById(R.id.gallery_bottom);
		bottomLayout = (LinearLayout) findViewById(R.id.linearlayout_bottom);
		bottomLayout.setVisibility(View.GONE);
			
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission, and its result
		// replaces the empty default.
		deviceId = tm.getDeviceId();
		
		AsyncWorker hotProductLoader = new HotProductLoadTask(this);
		showDialog(3);
		// Started after showDialog, so the progress dialog is already up while the load runs.
		hotProductLoader.execute2(new HashMap<String, String>());

		centerGallery.setGalleryListener(new IndexGalleryItemClickListener(this));
		bottomGallery.setOnItemClickListener(new IndexListItemClickListener(this));
		searchButton.setOnClickListener(new SearchButtonClickListener(this));
	}

	// 程序化生成一个ProgressDialog并返回
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		ProgressDialog progressDialog = null;
		switch (id) {
		case 3:
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("下载数据中,请稍候...");
			dialog = progressDialog;
			break;
		}
		return dialog;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Acts only for the central gallery and for positions not above pointCount. Each dot is a
		// LinearLayout whose first child is an ImageView. With five dots and position 2, all five
		// are set to coin1 and then the third is set to coin2.
		if (parent == centerGallery && pointCount >= position) {
			for (int i = 0; i < pointCount; i++) {
				((ImageView) ((LinearLayout) centerPointLayout.getChildAt(i)).getChildAt(0)).setImageResource(R.drawable.index_body_coin1);
			}
			((ImageView) ((LinearLayout) centerPointLayout.getChildAt(position)).getChildAt(0)).setImageResource(R.drawable.index_body_coin2);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	// 处理屏幕切换
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
