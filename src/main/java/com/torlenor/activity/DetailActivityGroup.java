/*
 * Hosts the detail screen inside an ActivityGroup, under a header with a back button, a title and
 * an optional source image. The product id comes from the "detailBean" extra when present, and
 * otherwise from the "product_id" extra. If the LocalActivityManager has not yet created
 * "DetailActivity", onCreate shows progress dialog 3 and starts DetailLoadTask with that id. The
 * back button finishes through FinishClickListener, and the source image opens sharing.
 */
package com.torlenor.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlenor.bean.ProductDetailBean;
import com.torlenor.core.ActivityHelper;
import com.torlenor.core.AsyncWorker;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 详细界面模块类
 * 
 */
public class DetailActivityGroup extends ActivityGroup {
	ProductDetailBean detailBean;
	Intent intent;

	private ImageView backButton;
	private ImageView sourceImage;
	TextView titleView;
	LinearLayout bodyLayout = null;

	private LocalActivityManager activityManager;

	/**
	 * Stays null until onCreate creates it, so nothing can be posted to it before then.
	 */
	Handler handler = null;
	Runnable titleUpdater = new TitleUpdater(this);
	Context context;
	private String productId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		setContentView(R.layout.detail_module);
		ActivityHelper.register(this);
		context = this;
		intent = getIntent();
		activityManager = this.getLocalActivityManager();

		Serializable obj = intent.getSerializableExtra("detailBean");
		if (obj != null) {
			// 获取传递过来的数据
			detailBean = (ProductDetailBean) obj;
			// The bean must carry a cloth id, because it becomes the product_id sent to the
			// loader.
			productId = detailBean.getClothId();
		} else {
			productId = intent.getStringExtra("product_id");
		}

		logo = intent.getStringExtra("Logo");
		sourceImage = (ImageView) findViewById(R.id.reg_source);
		if (logo != null && !"".equals(logo)) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Decodes the image at a quarter of its width and height, so an 800 by 600 file
			// becomes 200 by 150; RGB_565 uses two bytes per pixel instead of four.
			opts.inSampleSize = 4;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap bitmap = BitmapFactory.decodeFile(logo, opts);
			sourceImage.setImageBitmap(bitmap);
			// The share listener is attached only when a logo path was given.
			sourceImage.setOnClickListener(new ShareClickListener(this));
		}
		backButton = (ImageView) findViewById(R.id.detail_goback);
		titleView = (TextView) findViewById(R.id.detail_title);
		backButton.setOnClickListener(new FinishClickListener(this));
		bodyLayout = (LinearLayout) findViewById(R.id.detailBody);
		// Looks up the embedded activity by the id "DetailActivity"; loading starts only when it
		// does not exist yet.
		Activity detailActivity = activityManager.getActivity("DetailActivity");
		if (detailActivity == null) {
			Log.d("System.out", "DetailActivity load first...");
			AsyncWorker detailLoader = new DetailLoadTask(this);
			// The progress dialog is shown before the load is started, so it is already visible
			// while the task runs.
			showDialog(3);
			Map<String, String> params = new HashMap<String, String>();
			params.put("product_id", productId);
			detailLoader.execute2(params);
		}
	}

	String logo;
	String title;

	// 程序化生成一个ProgressDialog并返回
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 3 gives a progress dialog with a downloading message; other ids return null.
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

	// 处理屏幕切换
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
