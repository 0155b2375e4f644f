/*
 * Click handler that closes the ChooseTypeActivity it holds and, unlike the cloth listeners,
 * leaves WatershedActivity.pendingAction unchanged.
 */
package com.torlenor.activity;

import android.view.View;

class CancelListener implements View.OnClickListener {
	final ChooseTypeActivity activity;

	CancelListener(final ChooseTypeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
