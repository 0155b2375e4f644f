/*
 * Dialog button handler that only dismisses the dialog, with no other effect on the activity.
 */
package com.torlenor.activity;

import android.content.DialogInterface;

final class WatershedDismissListener implements DialogInterface.OnClickListener {

	final WatershedActivity activity;

	WatershedDismissListener(WatershedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
