/*
 * Runs on the activity's handler after the query task. It checks and parses activity.reply, stores
 * the first returned product for the photo in the database, then passes the photo, location and
 * parsed bean to RegActivity. Every failure path ends in the same network toast.
 */
package com.torlenor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.torlenor.bean.SearchBean;
import com.torlenor.bean.SearchProductBean;
import com.torlenor.core.DbHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Reads the server reply in activity.reply. It opens RegActivity only when the reply parses and
 * reports result "true".
 */
final class WatershedResultRunnable implements Runnable {

	final WatershedActivity activity;

	WatershedResultRunnable(WatershedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// A reply that is null, empty or not ending in '}' counts as no answer, so truncated text
		// is never handed to Gson.
		if (activity.reply != null && !"".equals(activity.reply)
				&& "}".equals(activity.reply.substring(activity.reply
						.length() - 1))) {
			Gson gson = new Gson();

			try {
				SearchBean bean = gson.fromJson(
						activity.reply,
						new WatershedResultTypeToken(this).getType());
				if (bean != null && "true".equals(bean.getResult())) {

					// 更新数据库
					try {
						ArrayList<SearchProductBean> filelist = bean
								.getFilelist();
						// An empty filelist makes get(0) throw; the broad catch logs it and
						// RegActivity still opens.
						if (filelist != null
								&& filelist.get(0).getClothId() != null
								&& !"".equals(filelist.get(0).getClothId())) {
							DbHelper helper = new DbHelper(activity);
							// Only the first product is stored, keyed by the photo path, with the
							// current time in the yyyy-MM-dd HH:mm pattern and the place and
							// coordinates.
							helper.updateCloth(filelist.get(0).getClothId(),
									filelist.get(0).getType(), filelist.get(0)
											.getTitle(), filelist.get(0)
											.getCountry(), filelist.get(0)
											.getProvince(), filelist.get(0)
											.getCity(), filelist.get(0)
											.getArea(), activity.filePath,
									new SimpleDateFormat("yyyy-MM-dd HH:mm")
											.format(new Date()),
									activity.place, activity.latitude,
									activity.longitude);
							helper.close();
						}
					} catch (Exception e) {
						Log.e("System.out",
								"DetailActivity.detail_bt_sc|Exception:", e);
					}

					// The intent carries the same fields the query task sent, plus the file path
					// as filename.
					Intent intent = new Intent();
					intent.putExtra("Type", WatershedActivity.currentAction);
					intent.putExtra("DeviceId", activity.deviceId);
					intent.putExtra("Place", activity.place);
					intent.putExtra("Latitude", activity.latitude);
					intent.putExtra("Longitude", activity.longitude);
					intent.putExtra("filename", activity.filePath);

					Bundle bundle = new Bundle();
					bundle.putSerializable("searchBean", bean);
					intent.putExtras(bundle);
					intent.setClass(activity, RegActivity.class);
					activity.startActivity(intent);

				} else {
					Toast.makeText(activity, "网络不通,请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JsonParseException e) {
				Log.e("System.out", "ProductAction.getProductDetail|", e);
				Toast.makeText(activity, "网络不通,请稍后再试！", Toast.LENGTH_SHORT)
						.show();
			} catch (IllegalArgumentException e) {
				Log.e("System.out",
						"ProductAction.getProductDetail|IllegalArgumentException",
						e);
				Toast.makeText(activity, "网络不通,请稍后再试！", Toast.LENGTH_SHORT)
						.show();
			}

		} else {
			Toast.makeText(activity, "网络不通,请稍后再试！", Toast.LENGTH_SHORT)
					.show();
		}
	}

}
