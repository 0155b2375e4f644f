/*
 * Startup task for AppStartActivity. In the background it asks updateManager for a status when the
 * network is available, and returns 0 otherwise. On the main thread, a status of 1 shows dialog 2
 * unless the activity is finishing, and any other value runs the update manager's init task.
 */
package com.torlenor.activity;

import android.os.Message;

import com.torlenor.core.AsyncWorker;
import com.torlenor.util.NetworkUtils;

import java.util.Map;

/** 异步状态判断 */
class StatusTask extends AsyncWorker {
	final AppStartActivity activity;

	StatusTask(final AppStartActivity activity) {
		this.activity = activity;
	}

	@Override
	public Object doInBackground(Map<String, String> params) {
		if (NetworkUtils.isNetworkAvailable(activity.activity)) {
			return activity.updateManager.getStatus();
		} else {
			return 0;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch ((Integer) msg.obj) {
		case 1:
			// The check keeps a dialog from being shown on an activity that is already closing.
			if (!activity.isFinishing()) {
				activity.showDialog(2);
			}
			break;
		default:
			// The offline result 0 also lands here, so initialization continues without the status
			// dialog.
			activity.updateManager.getInitTask().execute2(null);
			break;
		}

	}
}
