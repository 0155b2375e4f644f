/*
 * Positive-button handler for AppStartActivity's first-time data-usage prompt. It removes dialog 1
 * and stores allowuseflux=true in the private "share" preferences so the prompt is only asked
 * once. It then dismisses the dialog and resumes startup through startSetup.
 */
package com.torlenor.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

class FluxAllowDialogListener implements DialogInterface.OnClickListener {
	final AppStartActivity activity;

	FluxAllowDialogListener(final AppStartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 允许
		activity.removeDialog(1);
		// 设置一个共享变量,只提示一次
		SharedPreferences sp = activity.activity.getSharedPreferences("share", Context.MODE_PRIVATE);
		Log.d("debug", "第一次允许使用流量");
		SharedPreferences.Editor edit = sp.edit();
		// The file name "share" and the key "allowuseflux" must match the ones used when the flag
		// is read back.
		edit.putBoolean("allowuseflux", true);
		// commit() writes synchronously, so the flag is stored before startSetup runs.
		edit.commit();
		dialog.dismiss();
		// 继续初始化
		activity.startSetup();
	}
}
