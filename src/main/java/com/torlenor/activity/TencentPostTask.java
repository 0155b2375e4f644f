/*
 * Background task that TencentShareListener starts when a Tencent session exists. It loads the
 * session's token and secret into the activity, then posts the content through T_API, either as a
 * plain message or, when picPath is set, with that picture. It parses the JSON reply into Stats
 * with Gson. handleMessage clears tencentShared and removes dialog 3. A Stats count of 0 shows the
 * success toast, while a non-zero count or a null result shows fx_fail. Unlike SinaPostTask, it
 * leaves the activity open.
 */
package com.torlenor.activity;

import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.tencent.weibo.api.T_API;
import com.torlenor.core.AsyncWorker;
import com.torlenor.weibo.Stats;

import java.util.Map;

class TencentPostTask extends AsyncWorker {
	final TencentShareListener tencentShare;

	TencentPostTask(final TencentShareListener tencentShare) {
		this.tencentShare = tencentShare;
	}

	@Override
	public Object doInBackground(Map<String, String> params) {
		// setTokens runs before either T_API call, so the stored token and secret are set before
		// the post that uses the static BlogActivity.oauth.
		tencentShare.activity.setTokens(tencentShare.activity.tencentSession.getToken(), tencentShare.activity.tencentSession.getTokenSecret());
		T_API tapi = new T_API();

		String s = "";
		try {
			// A null or empty picPath picks the text-only call; any other value sends the picture
			// path along with the text.
			if (tencentShare.activity.picPath == null || "".equals(tencentShare.activity.picPath)) {
				s = tapi.add(BlogActivity.oauth, "json", tencentShare.activity.content, tencentShare.activity.clientIp);
			} else {
				// 图片分享
				s = tapi.add_pic(BlogActivity.oauth, "json", tencentShare.activity.content, tencentShare.activity.clientIp,
						tencentShare.activity.picPath);
			}
			Log.d("System.out", "BlogActivity.tapi.add|s=" + s);

			// Only a non-empty reply whose last character is "}" is parsed. An empty reply, or one
			// ending in any other character, skips parsing and returns null at the end.
			if (s != null && !"".equals(s) && "}".equals(s.substring(s.length() - 1))) {
				Gson gson = new Gson();
				try {
					// ShareResultToken supplies the Stats type, so Gson builds that class
					// directly.
					return gson.fromJson(s, new ShareResultToken().getType());
				} catch (JsonParseException e) {
					Log.e("System.out", "BlogActivity.dialog_bt_fx_tencent|JsonParseException", e);
				} catch (IllegalArgumentException e) {
					Log.e("System.out", "BlogActivity.dialog_bt_fx_tencent|IllegalArgumentException", e);
				}
				// A reply that looks like JSON but fails to parse is logged and reported as null,
				// which shows fx_fail.
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public void handleMessage(Message msg) {
		tencentShare.activity.tencentShared = false;
		if (msg.obj != null) {
			Stats stat = (Stats) msg.obj;
			// A count of 0 is the only value treated as success; for example, a count of 1 shows
			// fx_fail.
			if (stat.getCount() == 0) {
				tencentShare.activity.removeDialog(3);
				//转发成功
				Toast.makeText(tencentShare.activity.context, "分享成功！", Toast.LENGTH_LONG).show();
			} else {
				tencentShare.activity.removeDialog(3);
				Toast.makeText(tencentShare.activity.context, R.string.fx_fail, Toast.LENGTH_LONG).show();
			}
		} else {
			tencentShare.activity.removeDialog(3);
			Toast.makeText(tencentShare.activity.context, R.string.fx_fail, Toast.LENGTH_LONG).show();
		}
	}
}
