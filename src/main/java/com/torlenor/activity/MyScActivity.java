/*
 * Shows the saved favourites list. onCreate reads every row from DbHelper.queryAllCloths into
 * SearchProductBean objects, closes the cursor and the helper, and passes the list to MyScAdapter.
 * For each item that the adapter reports as lacking a picture, a separate MyScLogoTask is started
 * with that item's ClothId and Logo. Row taps go to MyScItemClickListener.
 */
package com.torlenor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import com.torlenor.adapter.MyScAdapter;
import com.torlenor.bean.SearchProductBean;
import com.torlenor.core.AsyncWorker;
import com.torlenor.core.DbHelper;
import com.torlenor.util.AppCache;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的收藏界面
 * 
 */
public class MyScActivity extends Activity {
	private DbHelper dbHelper; // 数据库帮助类
	ArrayList<SearchProductBean> products; // 商品集
	private ListView listView; // 收藏列表
	MyScAdapter adapter; // 收藏列表数据适配器
	private AppCache storage; // 程序缓存数据对象
	private ImageView backButton;
	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mysc);
		super.onCreate(savedInstanceState);

		storage = new AppCache();
		context = this;
		dbHelper = new DbHelper(this);
		listView = (ListView) findViewById(R.id.mysc_listview);
		backButton = (ImageView) findViewById(R.id.mysc_goback);
		backButton.setOnClickListener(new FinishClickListener2(this));

		// 查询数据库中所有商品数据
		Cursor dbCur = dbHelper.queryAllCloths();
		// If the cursor is null, products stays null and the adapter receives null.
		if (dbCur != null) {
			// On an empty cursor isAfterLast is already true, so the loop is skipped and the list
			// stays empty.
			dbCur.moveToFirst();
			products = new ArrayList<SearchProductBean>();
			while (!dbCur.isAfterLast()) {
				SearchProductBean productBean = new SearchProductBean();
				// Column 0 is skipped. Columns 1 to 12 map in order to the bean fields, so these
				// fixed indices must match the query's column order.
				productBean.setClothId(dbCur.getString(1));
				productBean.setType(dbCur.getString(2));
				productBean.setTitle(dbCur.getString(3));
				productBean.setCountry(dbCur.getString(4));
				productBean.setProvince(dbCur.getString(5));
				productBean.setCity(dbCur.getString(6));
				productBean.setArea(dbCur.getString(7));
				productBean.setLogo(dbCur.getString(8));
				productBean.setDate(dbCur.getString(9));
				productBean.setPlace(dbCur.getString(10));
				productBean.setLatitude(dbCur.getString(11));
				productBean.setLongitude(dbCur.getString(12));
				products.add(productBean);
				dbCur.moveToNext();
			}
			dbCur.close();
		}
		// Closed only after the cursor, once every row has been copied into a bean.
		dbHelper.close();
		adapter = new MyScAdapter(context, products, storage);
		listView.setAdapter(adapter);

		ArrayList<SearchProductBean> itemsWithoutPic = adapter.getItemsWithoutPic();
		if (itemsWithoutPic != null) {
			int countWithoutPic = itemsWithoutPic.size();
			// One task is started per item, so ten items without pictures start ten downloads.
			for (int i = 0; i < countWithoutPic; i++) {
				AsyncWorker imageDownloader = new MyScLogoTask(this);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("ClothId", itemsWithoutPic.get(i).getClothId());
				params.put("Logo", itemsWithoutPic.get(i).getLogo());
				imageDownloader.execute2(params);
			}
		}

		listView.setOnItemClickListener(new MyScItemClickListener(this));
	}

	// 处理屏幕切换
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
