/*
 * Product category menu: five category layouts share one ProductCategoryClickListener. The
 * listener receives the clicked view, so it must tell the categories apart by that view. onCreate
 * also marks its launching Intent with status=true.
 */
package com.torlenor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.LinearLayout;

/**
 * 商品界面
 * 
 */
public class ProductActivity extends Activity {
	private LinearLayout productLayout1;
	private LinearLayout productLayout2;
	private LinearLayout productLayout3;
	private LinearLayout productLayout4;
	private LinearLayout productLayout5;
	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.product);
		super.onCreate(savedInstanceState);
		context = this;
		productLayout1 = (LinearLayout) findViewById(R.id.product_1);
		productLayout2 = (LinearLayout) findViewById(R.id.product_2);
		productLayout3 = (LinearLayout) findViewById(R.id.product_3);
		productLayout4 = (LinearLayout) findViewById(R.id.product_4);
		productLayout5 = (LinearLayout) findViewById(R.id.product_5);

		ProductCategoryClickListener listener = new ProductCategoryClickListener(this);
		productLayout1.setOnClickListener(listener);
		productLayout2.setOnClickListener(listener);
		productLayout3.setOnClickListener(listener);
		productLayout4.setOnClickListener(listener);
		productLayout5.setOnClickListener(listener);
		// Sets the extra on the Intent from getIntent(), so later getIntent() calls in this
		// activity see status=true.
		getIntent().putExtra("status", true);
	}

	// 处理屏幕切换
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
