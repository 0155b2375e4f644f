/*
 * Background query of a photo: doInBackground builds the form fields and the file part from
 * WatershedActivity state and posts them. handleMessage then clears busy and, when msg.obj is
 * "Success", posts resultRunnable to the activity's handler.
 */
package com.torlenor.activity;

import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.torlenor.core.AsyncWorker;
import com.torlenor.core.HttpUploader;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads the photo and its metadata to the query endpoint in the background. The raw reply is
 * left in activity.reply.
 */
class WatershedQueryTask extends AsyncWorker {

	final WatershedActivity activity;

	WatershedQueryTask(WatershedActivity activity) {
		this.activity = activity;
	}

	// 后台执行，具体的方法
	@Override
	public Object doInBackground(Map<String, String> parameters) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("Type", WatershedActivity.currentAction);
		params.put("DeviceId", activity.deviceId);
		params.put("Latitude", activity.latitude);
		params.put("Longitude", activity.longitude);
	
		try {
			if (activity.place != null && !"".equals(activity.place)) {
				// Place is sent only when non-empty, URL-encoded as gb2312; if that charset is
				// missing the field is dropped and the upload goes on.
				params.put("Place", URLEncoder.encode(activity.place, "gb2312"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		File file = new File(activity.filePath);

		Map<String, File> files = new HashMap<String, File>();
		files.put("uploadfile", file);

		// reply is cleared first, so a failed upload cannot leave an older reply for
		// resultRunnable to read.
		activity.reply = null;
		try {
			Log.i("url=", "http://www.service.example/app/clothquery10.aspx");
			activity.reply = HttpUploader.upload(activity.context,
					"http://www.service.example/app/clothquery10.aspx", params,
					files);
		} catch (IOException e) {
			// On IOException, reply stays null.
			e.printStackTrace();
		}

		return "Success";
	}

	// 回调函数，接收任务结果
	@Override
	public void handleMessage(Message msg) {
		// Clearing busy stops the scan animation loop, which runs only while busy is true.
		activity.busy = false;
		if ("Success".equals(msg.obj)) {
			activity.handler.post(activity.resultRunnable);
		} else {
			Toast.makeText(activity, "网络不通,请稍后再试！",
					Toast.LENGTH_SHORT).show();
		}
	}
}
