/*
 * Handles the repeating alarm broadcast. On a worker thread it takes one pending picture path from
 * the database, encodes that file and posts it to a query service. When the reply holds two
 * "|"-separated fields, it stores them against the picture and posts a notification that opens
 * ShowImageActivity. The broadcast's PendingResult is finished only in handleMessage.
 */
package com.torlenor.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.torlenor.core.AsyncWorker;
import com.torlenor.core.DbHelper;
import com.torlenor.core.HttpManager;
import com.torlenor.util.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AlarmReceiver extends BroadcastReceiver {
	private NotificationManager notificationManager;
	/**
	 * A fixed id is used for every result, so a new notification replaces the earlier one instead
	 * of stacking.
	 */
	private static int notifyId = R.layout.show_image;
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Only the custom action that AppStartActivity schedules is handled; any other action
		// returns at once.
		if ("android.alarm.torlenor.action".equals(action)) {
			// The query goes over the network: it runs on a worker thread, and the broadcast stays
			// open until it ends.
			final PendingResult pending = goAsync();
			new AsyncWorker() {
				@Override
				public Object doInBackground(Map<String, String> map) {
					DbHelper db;
					db = new DbHelper(context);
					String picPath = db.getPendingLogo();
					if(picPath!=null){
						String code=FileUtils.encode(picPath);
						List<NameValuePair> params=new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("Picture", code));
						String result;
						String parts[];
						HttpManager httpManager=new HttpManager("http://service.example/app/clothclientquery.aspx");
						result=httpManager.request(context, params);
						if(result!=null){
							parts=result.split("\\|");
							// String.split drops trailing empty fields, so "A|B" stores A and B
							// with status "1", while "A|" gives one part and is skipped. A first
							// field of the literal text "null" also counts as no result.
							if(parts[0]!=null && parts.length==2 && !"null".equals(parts[0])){
								db.updateClothResult(picPath, "1", parts[0],parts[1]);
								notificationManager = (NotificationManager) context
										.getSystemService(Context.NOTIFICATION_SERVICE);
								Intent intent1 = new Intent(context,ShowImageActivity.class);
								PendingIntent appIntent = PendingIntent.getActivity(context, 0, intent1, 0);
								Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.icon).setTicker("亲，客服已返回衣服识别结果！")
										.setWhen(System.currentTimeMillis()).setContentTitle("无忧衣服识别")
										.setContentText("亲，客服已返回衣服识别结果！").setContentIntent(appIntent).build();
								notification.defaults = Notification.DEFAULT_SOUND;
								notificationManager.notify(notifyId, notification);
							}
						}
					}
					// The helper is closed whether or not a picture was pending.
					db.close();
					return null;
				}

				@Override
				public void handleMessage(Message msg) {
					pending.finish();
				}
			}.execute2(null);
		}

	}

}
