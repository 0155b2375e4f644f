/*
 * Handles touches on addition button 1. On a press it marks that button as selected and shows
 * dialog 3. It then copies the search fields from the activity's intent into a map and hands the
 * map to a new FirstTabSearchTask, which later refreshes the same activity.
 */
package com.torlenor.activity;

import android.view.MotionEvent;
import android.view.View;

import com.torlenor.core.AsyncWorker;
import com.torlenor.util.FileUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

class FirstTabListener implements View.OnTouchListener {

	final RegActivity activity;

	FirstTabListener(RegActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the press starts a search, so one touch gesture sends one request.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Button 1 turns red and the other four turn white.
			activity.additionButton1.setBackgroundResource(R.drawable.red);
			activity.additionButton0.setBackgroundResource(R.drawable.white);
			activity.additionButton2.setBackgroundResource(R.drawable.white);
			activity.additionButton3.setBackgroundResource(R.drawable.white);
			activity.additionButton4.setBackgroundResource(R.drawable.white);

			AsyncWorker worker = new FirstTabSearchTask(this);
			Map<String, String> paramObject = new HashMap<String, String>();

			activity.showDialog(3);

			paramObject.put("Type", activity.intent.getStringExtra("Type"));
			paramObject.put("DeviceId", activity.intent
					.getStringExtra("DeviceId"));
			paramObject.put("Place", activity.intent.getStringExtra("Place"));
			paramObject.put("Latitude", activity.intent
					.getStringExtra("Latitude"));
			paramObject.put("Longitude", activity.intent
					.getStringExtra("Longitude"));
			try {
				if (activity.intent.getStringExtra("Place") != null
						&& !"".equals(activity.intent.getStringExtra("Place"))) {
					// A non-empty Place is replaced by its gb2312 URL encoding. A null or empty
					// Place keeps the raw value, and so does an unsupported charset, because the
					// catch leaves the map alone.
					paramObject.put("Place", URLEncoder.encode(activity.intent
							.getStringExtra("Place"), "gb2312"));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			paramObject.put("Filename", FileUtils.encodeFileName(activity.intent.getStringExtra("filename")));
			// The selected entry additions[1] goes first and additions[0] takes its slot, so
			// {a,b,c,d,e} is sent as "b|a|c|d|e".
			paramObject.put("Addition", activity.additions[1] + "|"
					+ activity.additions[0] + "|" + activity.additions[2] + "|"
					+ activity.additions[3] + "|" + activity.additions[4]);
			worker.execute2(paramObject);
		} else
			event.getAction();
		// Returning true consumes every event, including the non-press ones that are ignored.
		return true;
	}
}
