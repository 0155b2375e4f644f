/*
 * Background upload of a photo with its type, device and location. doInBackground posts the form
 * and the file and stores the server reply in activity.reply; handleMessage removes dialog 13 and
 * acts on that reply.
 */
package com.torlenor.activity;

import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.torlenor.core.AsyncWorker;
import com.torlenor.core.DbHelper;
import com.torlenor.core.HttpUploader;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

class WatershedUploadTask extends AsyncWorker {

	final WatershedActivity activity;

	WatershedUploadTask(WatershedActivity activity) {
		this.activity = activity;
	}

    //后台执行，具体的方法
    @Override
	public Object doInBackground(final Map<String, String> parameters) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("Type", WatershedActivity.pendingAction);
		params.put("DeviceId", activity.deviceId);
		// 经度纬度
		params.put("Latitude", activity.latitude);
		params.put("Longitude", activity.longitude);
		try {
			if (activity.place != null && !"".equals(activity.place)) {
				// Place is sent only when non-empty, URL-encoded as gb2312.
				params.put("Place", URLEncoder.encode(activity.place, "gb2312"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		File file = new File(activity.filePath);

		Map<String, File> files = new HashMap<String, File>();
		files.put("uploadfile", file);

		try {
			Log.i("url=", "http://www.service.example/app/clothclient.aspx");
			// reply is not cleared before the call, so after an IOException it keeps its previous
			// value.
			activity.reply = HttpUploader.upload(activity.context,
					"http://www.service.example/app/clothclient.aspx", params,
					files);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The return value is fixed; success is judged from reply instead.
		return "Success";
	}
	
    //回调函数，接收任务结果
    @Override
	public void handleMessage(Message msg) {
		activity.removeDialog(13);
		// Only a reply of exactly "Success" sets the file's status to "0" in the database and
		// shows dialog 12; any other reply, including null, shows the network toast.
		if("Success".equals(activity.reply)){
			// 返回成功后，再更新数据库
			DbHelper helper = new DbHelper(activity.context);
			helper.updateClothStatus(activity.filePath, "0");
			helper.close();
			
			// 返回成功后，再弹出自动返回窗口
			activity.showDialog(12);
		}else{
			Toast.makeText(activity, "网络不通,请稍后再试！",Toast.LENGTH_SHORT).show();
		}
	}
}
