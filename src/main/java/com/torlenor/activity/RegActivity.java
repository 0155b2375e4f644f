/*
 * Displays the result of an image recognition. onCreate reads a file name and a serialized
 * SearchBean from the launching Intent, shows the source image, fills a SearchAdapter with the
 * first page of products and starts one RegImageLoadTask per product logo. When the Intent carries
 * a "Type" extra, onScroll asks a RegSearchHandler for the next page, sending the Intent's search
 * fields and the addition order chosen through selectedAddition. Without that extra the result
 * counts as finished: its notification is cancelled, its database status is set to "2" and paging
 * stays off. The loading flag blocks repeat requests, and onScroll never clears it or advances
 * page.
 */
package com.torlenor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torlenor.adapter.SearchAdapter;
import com.torlenor.bean.SearchBean;
import com.torlenor.bean.SearchProductBean;
import com.torlenor.core.ActivityHelper;
import com.torlenor.core.AsyncWorker;
import com.torlenor.core.DbHelper;
import com.torlenor.util.FileUtils;
import com.torlenor.util.ImageUrlBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 识别结果展示界面
 */
public class RegActivity extends Activity implements AbsListView.OnScrollListener {

	SearchAdapter adapter;
	Context context;
	ArrayList<SearchProductBean> products;
	LinearLayout footerView;
	private ProgressBar loadingBar;
	private LayoutInflater inflater;
	ListView listView;
	private ImageView backButton;
	private TextView countText;
	/**
	 * Page already shown, starting at 1; onScroll requests page + 1 but never changes this value
	 * itself.
	 */
	int page = 1;
	/**
	 * Number of result pages, computed in onCreate from the bean's total at 20 per page; stays 1
	 * when no valid bean arrives, which keeps onScroll from paging.
	 */
	int pageCount = 1;
	Intent intent;
	String fileName;
	private ImageView sourceImage;
	private String cachedType = null;
	private LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams fillParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	private NotificationManager notificationManager;
	/**
	 * The layout resource id doubles as the notification id; onCreate cancels that notification
	 * when the Intent has no "Type" extra.
	 */
	private static int notificationId = R.layout.show_image;

	private LinearLayout additionPanel;
	LinearLayout additionButton0;
	LinearLayout additionButton1;
	LinearLayout additionButton2;
	LinearLayout additionButton3;
	LinearLayout additionButton4;
	private TextView additionText0;
	private TextView additionText1;
	private TextView additionText2;
	private TextView additionText3;
	private TextView additionText4;
	int loadState = 0;
	/**
	 * Set true when a next-page request is sent; while it is true, onScroll sends no further
	 * request.
	 */
	boolean loading = false;
	/**
	 * The bean's addition string split on '|'; it is only used when it has at least five parts.
	 */
	String[] additions;
	/**
	 * -1 means no addition chosen; only values 0 to 4 make onScroll add an "Addition" parameter.
	 */
	int selectedAddition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_res);
		ActivityHelper.register(this);
		context = this;

		backButton = (ImageView) findViewById(R.id.reg_goback);
		countText = (TextView) findViewById(R.id.reg_count_tv);
		intent = getIntent();

		inflater = LayoutInflater.from(context);

		listView = (ListView) findViewById(R.id.reg_listview);

		// Builds the footer in code, a centred row with a spinner and a loading text, so it can be
		// shown or hidden below the last result while more pages load.
		LinearLayout loadingLayout = new LinearLayout(this);
		loadingLayout.setOrientation(LinearLayout.HORIZONTAL);
		loadingBar = new ProgressBar(this);
		loadingBar.setPadding(0, 0, 15, 0);
		loadingLayout.addView(loadingBar, wrapParams);

		TextView loadText = new TextView(this);
		loadText.setText("加载中...");
		loadText.setGravity(Gravity.CENTER_VERTICAL);
		loadingLayout.addView(loadText, fillParams);
		loadingLayout.setGravity(Gravity.CENTER);

		footerView = new LinearLayout(this);
		footerView.addView(loadingLayout, wrapParams);
		footerView.setGravity(Gravity.CENTER);

		// The footer is added before setAdapter, which older ListView versions require for footers
		// to appear.
		listView.addFooterView(footerView);
		listView.setOnScrollListener(this);

		additionPanel = (LinearLayout) findViewById(R.id.Addition_panel);
		additionButton0 = (LinearLayout)findViewById(R.id.btnAddition0);
		additionButton1 = (LinearLayout)findViewById(R.id.btnAddition1);
		additionButton2 = (LinearLayout)findViewById(R.id.btnAddition2);
		additionButton3 = (LinearLayout)findViewById(R.id.btnAddition3);
		additionButton4 = (LinearLayout)findViewById(R.id.btnAddition4);
		additionText0 =(TextView) findViewById(R.id.Addition0);
		additionText1 =(TextView) findViewById(R.id.Addition1);
		additionText2 =(TextView) findViewById(R.id.Addition2);
		additionText3 =(TextView) findViewById(R.id.Addition3);
		additionText4 =(TextView) findViewById(R.id.Addition4);


		// Both extras are read before the image is shown; the bean is only cast after the null and
		// empty checks below.
		fileName = intent.getStringExtra("filename");
		Serializable bean = intent.getSerializableExtra("searchBean");
		
		sourceImage = (ImageView) findViewById(R.id.reg_source);
		// With no file name, or an image file that cannot be opened, onCreate returns here. The
		// list stays empty and no button listeners are attached.
		if (fileName == null) {
			return;
		}
		// try-with-resources closes the stream; if decodeStream cannot decode the file it returns
		// null and the view stays empty but still clickable.
		try (InputStream in = getContentResolver().openInputStream(Uri.fromFile(new File(fileName)))) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			sourceImage.setImageBitmap(bitmap);
			sourceImage.setOnClickListener(new ShowImageClickListener(this));
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		
		// Only a bean whose result string is exactly "true" fills the heading, list and addition
		// panel; any other value leaves them as laid out.
		if (bean != null && fileName != null && !"".equals(fileName)) {
			SearchBean searchBean = (SearchBean) bean;
			if (searchBean != null && "true".equals(searchBean.getResult())) {
				// Known Type codes are shown with a Chinese label in the heading; any other
				// non-null code is shown as given.
				if (intent.getStringExtra("Type") != null) {
					String type = intent.getStringExtra("Type");
					if ("mancloth".equals(type))
						type = "男装上衣";
					else if ("womancloth".equals(type))
						type = "女装上衣";
					else if ("childcloth".equals(type))
						type = "童装上衣";
					countText.setText("“" + type + "”" + "识别结果");
				} else
					countText.setText("识别结果");
				int total = searchBean.getTotal();
				// Ceiling division at 20 per page, e.g. total 40 gives 2 pages, 41 gives 3, and 0
				// gives 0.
				pageCount = total % 20 == 0 ? total / 20 : total / 20 + 1;
				products = searchBean.getFilelist();
				adapter = new SearchAdapter(this, products,fileName);
				if (adapter != null) {
					listView.setAdapter(adapter);
					if (products != null) {
						int count = products.size();
						// One task per product, passing the logo URL built by ImageUrlBuilder
						// together with the product's cloth id.
						for (int i = 0; i < count; i++) {
							String productId = products.get(i).getClothId();
							String logoUrl = ImageUrlBuilder
									.buildUrl(products.get(i).getLogo(), 1);
							RegImageLoadTask imageTask = new RegImageLoadTask(this, logoUrl,
									productId);
							imageTask.execute("");
						}
					}
				}
				// The split pattern escapes '|' because split takes a regex. An empty string or
				// fewer than five parts hides the panel; with more than five, only the first five
				// are shown.
				if(searchBean.getAddition()!=null&&!"".equals(searchBean.getAddition()))
				{
					additions = searchBean.getAddition().split("\\|");
					if(additions.length>=5)
					{
						additionText0.setText(additions[0]);
						additionText1.setText(additions[1]);
						additionText2.setText(additions[2]);
						additionText3.setText(additions[3]);
						additionText4.setText(additions[4]);
					}
					else
						additionPanel.setVisibility(View.GONE);
				}
				else
					additionPanel.setVisibility(View.GONE);
			}
		}
		
		// Reached whenever the image opened, even if the bean was missing or its result was not
		// "true"; in that case additions stays null and the buttons have nothing to reorder.
		additionButton0.setOnTouchListener(new RegTouchListener(this));
		additionButton1.setOnTouchListener(new FirstTabListener(this));
		additionButton2.setOnTouchListener(new SecondTabListener(this));
		additionButton3.setOnTouchListener(new ThirdTabListener(this));
		additionButton4.setOnTouchListener(new FourthTabListener(this));
		listView.setOnItemClickListener(new RegItemClickListener(this));
		backButton.setOnClickListener(new RegBackClickListener(this));
		// With no "Type" extra, the footer is hidden for good, because onScroll only pages when
		// "Type" is present.
		if (fileName != null && !"".equals(fileName)) {
			if (intent.getStringExtra("Type") == null) {
				notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(notificationId);
				DbHelper db = new DbHelper(this);
				db.updateClothStatus(fileName, "2");
				db.close();
				footerView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first, non-repeated Back press finishes the activity, and the key is then still passed
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids 3, 13 and 15 give progress dialogs with different messages; id 12 gives a
		// confirmation alert only while the activity is not finishing, so null is returned
		// otherwise and for unknown ids.
		Dialog dialog = null;
		switch (id) {
		case 3:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage("搜索中,请稍候...");
			break;
		case 13:
			dialog = new ProgressDialog(this);
			try {
				((ProgressDialog) dialog).setMessage("向服务器提交人工查找请求,请稍候...");
			} catch (Exception e) {
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw, true));
				Log.i("ProgressDialog error:", sw.toString());
			}
			break;
		case 15:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage("下载数据中,请稍候...");
			break;
		case 12:
			if (!isFinishing()) {
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.client).setIcon(R.drawable.icon)
						.setMessage(R.string.clientok)
						.setPositiveButton("确定",
								new RegDismissDialogListener(this)).create();
			}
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
		if (intent.getStringExtra("Type") != null) {
			// Triggers when the last row, counting the footer, is on screen: with 20 products plus
			// the footer, totalItemCount is 21, so first 15 plus 6 visible fires.
			if (!loading && firstVisibleItem + visibleItemCount == totalItemCount) {
				// On the last page the footer is hidden and no request is sent.
				if (page >= pageCount) {
					footerView.setVisibility(View.GONE);
				} else {
					footerView.setVisibility(View.VISIBLE);
					loading = true;
					int nextPage = page + 1;
					AsyncWorker task = new RegSearchHandler(this);
					Map<String, String> map = new HashMap<String, String>();
					// Every field is copied from the Intent; Place is then replaced by its gb2312
					// URL-encoded form when it is non-empty, and it stays raw if encoding fails.
					map.put("Type", intent.getStringExtra("Type"));
					map.put("DeviceId", intent.getStringExtra("DeviceId"));
					map.put("Place", intent.getStringExtra("Place"));
					map.put("Latitude", intent.getStringExtra("Latitude"));
					map.put("Longitude", intent.getStringExtra("Longitude"));
					map.put("Rect", intent.getStringExtra("Rect"));
					try {
						if (intent.getStringExtra("Place") != null
								&& !"".equals(intent.getStringExtra("Place")))
							map.put("Place", URLEncoder.encode(
									intent.getStringExtra("Place"), "gb2312"));
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					map.put("p", "" + nextPage);
					map.put("Filename", FileUtils.encodeFileName(intent
							.getStringExtra("filename")));
					// the selected addition goes first, swapped with the first one
					if (additions != null && additions.length >= 5
							&& selectedAddition >= 0) {
						if(selectedAddition==0)
							map.put("Addition", additions[0] + "|"
								+ additions[1] + "|" + additions[2] + "|"
								+ additions[3] + "|" + additions[4]);
						else if(selectedAddition==1)
							map.put("Addition",additions[1]+"|"+additions[0]+ "|" + additions[2] + "|"
								+ additions[3] + "|" + additions[4]);
						else if(selectedAddition==2)
							map.put("Addition",additions[2]+"|"+additions[1] + "|"
								+ additions[0] + "|" + additions[3] + "|" + additions[4]);
						else if(selectedAddition==3)
							map.put("Addition",additions[3]+"|"+additions[1] + "|"
								+ additions[2] + "|" + additions[0] + "|" + additions[4]);
						else if(selectedAddition==4)
							map.put("Addition",additions[4]+"|"+additions[1] + "|"
								+ additions[2] + "|" + additions[3] + "|" + additions[0]);
					}
					// loading stays true after this call; onScroll sends no further page until it
					// is reset.
					task.execute2(map);

				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
}
