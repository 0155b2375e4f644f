/*
 * Shows one product's detail screen from a ProductDetailBean passed in the launching Intent.
 * onCreate first runs initViews, which finds the views, sizes the picture gallery, reads the
 * "Correl", "Logo" and "detailBean" extras and collects the first big photo URL. Only after that
 * does onCreate fill the text fields and add one inflated shop row per ShopsBean. If there is no
 * bean, or its result is not "true", onCreate shows a network toast and finishes instead. The
 * cover logo is fetched in the background by CoverImageTask, and gallery taps go to
 * GalleryClickListener.
 */
package com.torlenor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torlenor.adapter.DetailPicsAdapter;
import com.torlenor.bean.ProductDetailBean;
import com.torlenor.bean.ShopsBean;
import com.torlenor.ui.DetialGallery;
import com.torlenor.util.NetworkUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商品详情界面
 * 
 */
public class DetailActivity extends Activity {
	/**
	 * Set only when the Intent carries a "detailBean" extra; onCreate treats null as a failed
	 * load.
	 */
	ProductDetailBean detailBean; // 商品详细信息对象
	private ArrayList<ShopsBean> shops; // 销售商店铺对象集
	private LinearLayout shopsLayout; // 店铺显示布局
	private Intent intent; // Intent对象
	private LayoutInflater inflater; // 布局转换器

	// 百分比结果
	float correl;

	// 显示省,市,区
	private TextView countryView; // 国家
	private TextView provinceView; // ---省/直辖市
	private TextView cityTitleView; // ------市
	private TextView cityView;
	private TextView areaTitleView; // ---------区域
	private TextView areaView;
	private TextView detailView; // ------------------详情

	/**
	 * Value of the "Logo" extra; when it is non-empty, every shop row's share label reads "PK模特".
	 */
	String logo;
	Bitmap bitmap;

	/**
	 * These row fields are reassigned for every inflated shop row, so after onCreate they point at
	 * the last row's views.
	 */
	TextView shopNameLayout;
	LinearLayout shareLayout;
	private TextView shareText;
	private TextView priceView;

	String[] photoUrls;
	String[] bigPhotoUrls;
	/**
	 * Built in initViews from the first entry of the bean's big photo list, followed by "|".
	 */
	String bigPhotos = "";

	DetailPicsAdapter galleryAdapter;
	private DetialGallery gallery;
	private LinearLayout galleryContainer;

	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.detail);
		super.onCreate(savedInstanceState);
		initViews();
		// The result string must equal "true" exactly; a null result is handled because the
		// literal is on the left of equals.
		if (detailBean != null && "true".equals(detailBean.getResult())) {
			// 获取商品其他信息
			countryView.setText(detailBean.getCountry());
			provinceView.setText(detailBean.getProvince());
			cityView.setText(detailBean.getCity());
			areaView.setText(detailBean.getType());
			detailView.setText(detailBean.getTitle());
			// 获取商品店铺信息,并显示布局图片集
			shops = detailBean.getFileList();
			if (shops != null) {
				for (int i = 0; i < shops.size(); i++) {
					// 获取布局
					View view = inflater.inflate(R.layout.shops_view, null);
					shopNameLayout = (TextView) view.findViewById(R.id.shop_name);
					priceView = (TextView) view.findViewById(R.id.shop_price);
					shareLayout = (LinearLayout) view.findViewById(R.id.detail_bt_fx);
					shareText = (TextView) view.findViewById(R.id.text_share);
					if (logo != null && !"".equals(logo)) {
						shareText.setText("PK模特");
					}
					// 填充数据
					priceView.setText(shops.get(i).getPrice());
					view.setBackgroundResource(R.drawable.detail_shops_selec);
					// The URL is captured per iteration, so every LinkTouchListener opens the buy
					// link of its own shop.
					final String url = NetworkUtils.formatUrl(shops.get(i).getBuyUrl());
					shopNameLayout.setOnTouchListener(new LinkTouchListener(this, url));
					shareLayout.setOnTouchListener(new ShareImageTouchListener(this));
					shopsLayout.addView(view);
				}
			}

			logoUrl = detailBean.getLogo();
			if (logoUrl != null) {
				CoverImageTask logoLoader = new CoverImageTask(this, logoUrl);
				logoLoader.execute("");
			}

			// Puts status=true on the Intent returned by getIntent(), so later getIntent() calls
			// in this activity see the extra.
			intent.putExtra("status", true);
		} else {
			// Reached when the bean is missing or its result is not "true"; the gallery listener
			// below is still attached after finish is called.
			Toast.makeText(context, "网络不通,请稍候重试！", Toast.LENGTH_SHORT).show();
			finish();
		}

		gallery.setGalleryListener(new GalleryClickListener(this));
	}

	String logoUrl;

	/**
	 * Must run before anything in onCreate reads the views or detailBean, because every field it
	 * sets starts out null.
	 */
	private void initViews() {
		context = this;
		intent = getIntent();
		inflater = LayoutInflater.from(context);
		countryView = (TextView) findViewById(R.id.detail_Country);
		provinceLayout = (LinearLayout) findViewById(R.id.liProvince);
		provinceView = (TextView) findViewById(R.id.detail_Province);
		cityTitleView = (TextView) findViewById(R.id.TitleCity);
		cityView = (TextView) findViewById(R.id.detail_City);
		areaTitleView = (TextView) findViewById(R.id.TitleArea);
		areaView = (TextView) findViewById(R.id.detail_Area);
		detailView = (TextView) findViewById(R.id.detail_Detail);
		shopsLayout = (LinearLayout) findViewById(R.id.detail_shops_layout);
		gallery = (DetialGallery) findViewById(R.id.detail_gallery);
		galleryContainer = (LinearLayout) findViewById(R.id.gallery);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ViewGroup.LayoutParams param = galleryContainer.getLayoutParams();
		// Makes the gallery container a square as wide as the screen; on a 480-pixel-wide display
		// it becomes 480 by 480.
		param.width = dm.widthPixels;
		param.height = param.width;
		galleryContainer.setLayoutParams(param);
		gallery.setUnselectedAlpha(1.1f);
		gallery.setSpacing(2);
		galleryAdapter = new DetailPicsAdapter(context, dm);
		gallery.setAdapter(galleryAdapter);

		// The "Correl" extra must be a numeric string such as "0.85", since Float.parseFloat
		// throws on null or non-numeric text.
		correl = Float.parseFloat(intent.getStringExtra("Correl"));
		logo = intent.getStringExtra("Logo");
		if (logo != null && !"".equals(logo)) {
		}

		Serializable obj = intent.getSerializableExtra("detailBean");
		if (obj != null) {
			// 获取传递过来的数据
			detailBean = (ProductDetailBean) obj;
			if (detailBean != null && detailBean.getBigPhotos() != null) {
				// The pipe is escaped because split takes a regular expression; "a.jpg|b.jpg"
				// appends "a.jpg|" to bigPhotos.
				bigPhotos += detailBean.getBigPhotos().split("\\|")[0] + "|";
			}
		}
	}

	private LinearLayout provinceLayout;

	// 程序化生成一个ProgressDialog并返回
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		ProgressDialog progressDialog = null;
		switch (id) {
		case 3:
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("收藏中,请稍候...");
			dialog = progressDialog;
			break;
		}
		return dialog;
	}

	// 处理屏幕切换
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
