/*
 * Background task that SinaShareListener starts when no Sina session is stored. doInBackground
 * builds a SinaWeiboOAuth on the BlogActivity and returns the result of its authorize call.
 * handleMessage treats msg.obj as an Integer code, clears the sinaShared guard so the button works
 * again, and removes dialog 5 in every branch. A non-zero code also shows con_fail and closes the
 * activity, while a null result shows busy instead.
 */
package com.torlenor.activity;

import android.os.Message;
import android.widget.Toast;

import com.torlenor.core.AsyncWorker;
import com.torlenor.weibo.SinaWeiboOAuth;

import java.util.Map;

/** 身份认证，如果认证失败则关闭对话框 */
class SinaAuthTask extends AsyncWorker {
	final SinaShareListener sinaShare;

	SinaAuthTask(final SinaShareListener sinaShare) {
		this.sinaShare = sinaShare;
	}

	@Override
	public Object doInBackground(Map<String, String> params) {
		// 获取 request_token
		sinaShare.activity.sinaOAuth = new SinaWeiboOAuth("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET",
				"torlenor://BlogActivity", "http://api.t.sina.com.cn/oauth/request_token",
				"http://api.t.sina.com.cn/oauth/access_token", "http://api.t.sina.com.cn/oauth/authorize");
		// The OAuth object is stored on the activity rather than locally, so it outlives this
		// task.
		return sinaShare.activity.sinaOAuth.authorize(sinaShare.activity);
	}

	@Override
	public void handleMessage(Message msg) {
		sinaShare.activity.sinaShared = false;
		if (msg.obj != null) {
			// Only a code of 0 keeps the activity open. For example, a code of 1 removes the
			// dialog, toasts con_fail and finishes.
			if (((Integer) msg.obj).intValue() != 0) {
				sinaShare.activity.removeDialog(5);
				Toast.makeText(sinaShare.activity.context, R.string.con_fail, Toast.LENGTH_LONG).show();
				sinaShare.activity.finish();
			} else {
				sinaShare.activity.removeDialog(5);
			}
		} else {
			// A null result dismisses the progress dialog but leaves the activity open, so the
			// user can try again.
			sinaShare.activity.removeDialog(5);
			Toast.makeText(sinaShare.activity.context, R.string.busy, Toast.LENGTH_LONG).show();
		}
	}

}
