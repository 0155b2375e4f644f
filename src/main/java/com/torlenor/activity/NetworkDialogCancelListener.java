/*
 * Dialog button handler for CommActivityGroup that removes dialog 1 and then calls
 * ActivityHelper.openNetworkSettings with the group's context.
 */
package com.torlenor.activity;

import android.content.DialogInterface;

import com.torlenor.core.ActivityHelper;

class NetworkDialogCancelListener implements DialogInterface.OnClickListener {
	final CommActivityGroup group;

	NetworkDialogCancelListener(final CommActivityGroup group) {
		this.group = group;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// removeDialog also drops the activity's cached instance, so the next showDialog(1) builds
		// the dialog again.
		group.removeDialog(1);
		ActivityHelper.openNetworkSettings(group.context);
	}
}
