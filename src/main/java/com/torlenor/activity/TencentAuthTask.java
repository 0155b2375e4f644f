/*
 * Background step of Tencent authorization, started by TencentShareListener. It creates a new
 * OAuthClient, requests a token into the static BlogActivity.oauth, and returns the authorize-page
 * URI built from that token. handleMessage clears tencentShared, removes dialog 5, and either
 * opens the URI with ACTION_VIEW or shows con_fail when the result is null.
 */
package com.torlenor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.widget.Toast;

import com.tencent.weibo.utils.OAuthClient;
import com.torlenor.core.AsyncWorker;

import java.util.Map;

/** 腾讯认证授权 */
class TencentAuthTask extends AsyncWorker {
	final TencentShareListener tencentShare;

	TencentAuthTask(final TencentShareListener tencentShare) {
		this.tencentShare = tencentShare;
	}

	@Override
	public Object doInBackground(Map<String, String> params) {
		Uri uri = null;
		try {
			BlogActivity.oauthClient = new OAuthClient();
			// The OAuth prepared by TencentShareListener is replaced by the requestToken result,
			// so later steps see the request token.
			BlogActivity.oauth = BlogActivity.oauthClient.requestToken(BlogActivity.oauth);
			// Status 1 leads to the appkey_fail toast and leaves uri null. handleMessage then
			// takes its null branch as well and shows con_fail.
			if (BlogActivity.oauth.getStatus() == 1) {
				// Shown from the main thread: this worker's Looper never runs, so a toast made here
				// would not show.
				tencentShare.activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(tencentShare.activity.context, R.string.appkey_fail, Toast.LENGTH_LONG).show();
					}
				});
				tencentShare.activity.removeDialog(5);
			} else {
				// The request token obtained above goes into the query string of the authorize
				// page opened in handleMessage.
				uri = Uri.parse("http://open.t.qq.com/cgi-bin/authorize?oauth_token=" + BlogActivity.oauth.getOauth_token());
			}
		} catch (Exception e) {
			// Any exception also leaves uri null, which sends handleMessage to the con_fail
			// branch.
			e.printStackTrace();
		}
		return uri;
	}

	@Override
	public void handleMessage(Message msg) {
		tencentShare.activity.tencentShared = false;
		if (msg.obj != null) {
			Uri uri = (Uri) msg.obj;

			tencentShare.activity.removeDialog(5);
			tencentShare.activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} else {
			tencentShare.activity.removeDialog(5);
			Toast.makeText(tencentShare.activity.context, R.string.con_fail, Toast.LENGTH_LONG).show();
		}
	}

}
