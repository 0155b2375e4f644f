/*
 * Background task that SinaShareListener starts when a Sina session exists. It posts the
 * BlogActivity's content and shareFlag through SinaWeiboPoster, using the session's token and
 * secret. On the main thread, handleMessage clears sinaShared, toasts the outcome, removes dialog
 * 3 and finishes the activity.
 */
package com.torlenor.activity;

import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.torlenor.core.AsyncWorker;
import com.torlenor.weibo.SinaWeiboPoster;
import com.torlenor.weibo.WeiboSession;

import java.util.Map;

class SinaPostTask extends AsyncWorker {
	final SinaShareListener sinaShare;

	SinaPostTask(final SinaShareListener sinaShare) {
		this.sinaShare = sinaShare;
	}

	@Override
	public Object doInBackground(Map<String, String> params) {
		Log.d("System.out", "BlogActivity.dialog_bt_fx_sina=" + String.valueOf(sinaShare.activity.shareFlag) + ",text="
				+ sinaShare.activity.content);
		// With null or empty content the network call is skipped, and the null return sends
		// handleMessage to the fx_fail branch.
		if (null == sinaShare.activity.content || "".equals(sinaShare.activity.content))
			return null;
		return SinaWeiboPoster.post(sinaShare.activity.sinaSession.getToken(),
				sinaShare.activity.sinaSession.getTokenSecret(), sinaShare.activity.content, sinaShare.activity.shareFlag);
	}

	@Override
	public void handleMessage(Message msg) {
		sinaShare.activity.sinaShared = false;
		if (msg.obj != null) {
			// A non-null result is cast to WeiboSession, and its token string is the text the
			// toast shows.
			WeiboSession ws = (WeiboSession) msg.obj;
			Toast.makeText(sinaShare.activity.context, ws.getToken(), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(sinaShare.activity.context, R.string.fx_fail, Toast.LENGTH_LONG).show();
		}
		// The dialog is removed and the activity finished on both success and failure, so the user
		// leaves the share screen either way.
		sinaShare.activity.removeDialog(3);
		sinaShare.activity.finish();
	}
}
