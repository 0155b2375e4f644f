/*
 * Click handler for Sina sharing. It sets the static platform to "sina" and then, guarded by
 * sinaShared, starts one of two tasks. SinaAuthTask runs under dialog 5 when the session store has
 * no Sina session, and SinaPostTask runs under dialog 3 when it has one.
 */
package com.torlenor.activity;

import android.view.View;

/** 新浪微博分享事件 */
class SinaShareListener implements View.OnClickListener {
	final BlogActivity activity;

	SinaShareListener(final BlogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		BlogActivity.platform = "sina";
		// While a task runs, sinaShared stays true, so a repeated click only shows dialog 3 again
		// instead of starting a second task. Each task's handleMessage resets the flag.
		if (!activity.sinaShared) {
			activity.sinaShared = true;
			activity.sinaSession = activity.sessionStore.getSinaSession();
			if (activity.sinaSession == null) {
				// 如果sina_session不存在，则启动授权并转发
				activity.sinaTask = new SinaAuthTask(this);
				activity.showDialog(5);
				activity.sinaTask.execute2(null);
			} else {
				// 直接转发
				activity.sinaTask = new SinaPostTask(this);
				activity.showDialog(3);
				activity.sinaTask.execute2(null);
			}
		} else {
			activity.showDialog(3);
		}
	}
}
