/*
 * Touch handler for the search button of the image screen. On press it parses the stored JSON
 * reply in localData[2] into a SearchBean, records the first product in the database against the
 * image file localData[0], and opens RegActivity with the bean. A reply that fails to parse
 * instead cancels the notification, resets the file's status to "0" and closes the screen.
 */
package com.torlenor.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.torlenor.bean.SearchBean;
import com.torlenor.bean.SearchProductBean;
import com.torlenor.core.DbHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

final class ShowImageSearchTouchListener implements View.OnTouchListener {

	final ShowImageActivity activity;

	ShowImageSearchTouchListener(ShowImageActivity activity) {
		this.activity = activity;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.shareButton
					.setBackgroundResource(R.drawable.face_reco_btn);
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.shareButton
					.setBackgroundResource(R.drawable.face_reco_btn_press);
			
			SearchBean bean = null;
			// Only text ending in '}' is parsed; otherwise bean stays null and RegActivity is
			// still opened with a null searchBean.
			if(activity.localData[2] != null && !"".equals(activity.localData[2]) && "}".equals(activity.localData[2].substring(activity.localData[2].length()-1))){
				Gson gson = new Gson();
				
				try {
					bean = gson.fromJson(activity.localData[2], new SearchBeanTypeToken2(this).getType());
					
					// 更新数据库
					try {
						// A null bean or an empty filelist throws here or at get(0); the catch
						// below logs it, and the flow still goes on to RegActivity.
						ArrayList<SearchProductBean> filelist = bean.getFilelist();
						if(filelist != null && filelist.get(0).getClothId() != null && !"".equals(filelist.get(0).getClothId())){
							DbHelper helper = new DbHelper(activity.context);
							// Only the first product is stored, with the current time in the
							// yyyy-MM-dd HH:mm pattern; the fixed label and the two "0" values
							// fill the slots where WatershedResultRunnable passes place, latitude
							// and longitude.
							helper.updateCloth(filelist.get(0).getClothId(), filelist.get(0).getType(), filelist.get(0).getTitle(), 
									filelist.get(0).getCountry(), filelist.get(0).getProvince(), filelist.get(0).getCity(), 
									filelist.get(0).getArea(),
									activity.localData[0], 
									new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()),
									"人工查找", "0", "0");
							helper.close();
						}
					} catch (Exception e) {
						Log.e("System.out", "DetailActivity.detail_bt_sc|Exception:", e);
					}
				} catch (JsonParseException e) {
					Toast.makeText(activity.context, "网络通讯故障,请稍后再试！", Toast.LENGTH_SHORT).show();
					Log.e("System.out", "ShowImageActivity.getSearchBean|JsonParseException", e);
					
					// 撤销通知，更新数据库状态
					activity.notificationManager = (NotificationManager) activity.getSystemService(activity.NOTIFICATION_SERVICE);
					// The notification id cancelled here is the activity's layoutResId.
					activity.notificationManager.cancel(ShowImageActivity.layoutResId);
					DbHelper helper = new DbHelper(activity.context);
					helper.updateClothStatus(activity.localData[0], "0");
					helper.close();
					activity.finish();
					return true;
				} catch (IllegalArgumentException e) {
					Toast.makeText(activity.context, "网络通讯故障,请稍后再试！", Toast.LENGTH_SHORT).show();
					Log.e("System.out", "ShowImageActivity.getSearchBean|IllegalArgumentException", e);
					
					// 撤销通知，更新数据库状态
					activity.notificationManager = (NotificationManager) activity.getSystemService(activity.NOTIFICATION_SERVICE);
					activity.notificationManager.cancel(ShowImageActivity.layoutResId);
					DbHelper helper = new DbHelper(activity.context);
					helper.updateClothStatus(activity.localData[0], "0");
					helper.close();
					activity.finish();
					return true;
				}
			}

			Bundle bundle = new Bundle();
			bundle.putSerializable("searchBean", bean);
			Intent intent = new Intent();
			intent.putExtra("filename", activity.localData[0]);
			intent.putExtras(bundle);
			
			intent.setClass(activity.context, RegActivity.class);
			activity.startActivity(intent);
		}
		return true;
	}

}
