/*
 * Dialog button handler that only dismisses the dialog it was clicked in, leaving the activity
 * group as it is.
 */
package com.torlenor.activity;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	
	final CommActivityGroup activity;
	
	DismissDialogListener(CommActivityGroup commActivityGroup) {
		this.activity = commActivityGroup;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
