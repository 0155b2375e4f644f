/*
 * Click handler for Tencent sharing. It sets the static platform to "tencent" and, guarded by
 * tencentShared, records the local IP in Configuration.wifiIp. It then builds a new static OAuth
 * with the callback URI, consumer key and secret. Finally it starts TencentAuthTask under dialog 5
 * if the session store has no Tencent session, or TencentPostTask under dialog 3 if it has one.
 */
package com.torlenor.activity;

import android.view.View;

import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.Configuration;
import com.torlenor.util.NetworkUtils;

/** 腾讯微博分享事件 */
class TencentShareListener implements View.OnClickListener {
	final BlogActivity activity;

	TencentShareListener(final BlogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		BlogActivity.platform = "tencent";
		// While a task runs, tencentShared stays true, so a repeated click only shows dialog 3
		// again. Each task's handleMessage clears the flag.
		if (!activity.tencentShared) {
			activity.tencentShared = true;
			Configuration.wifiIp = NetworkUtils.getLocalIp();
			// A fresh OAuth is built for each new share, and both tasks read it from
			// BlogActivity.oauth. TencentAuthTask later replaces it with its requestToken result.
			BlogActivity.oauth = new OAuth("torlenor://BlogActivity");
			BlogActivity.oauth.setOauth_consumer_key("YOUR_TENCENT_APP_KEY");
			BlogActivity.oauth.setOauth_consumer_secret("YOUR_TENCENT_APP_SECRET");
			activity.tencentSession = activity.sessionStore.getTencentSession();
			if (activity.tencentSession == null) {
				// 如果tencent_session不存在，则启动授权
				activity.tencentTask = new TencentAuthTask(this);
				activity.showDialog(5);
				activity.tencentTask.execute2(null);
			} else {
				// 直接转发
				activity.tencentTask = new TencentPostTask(this);
				activity.showDialog(3);
				activity.tencentTask.execute2(null);
			}
		} else {
			activity.showDialog(3);
		}
	}
}
