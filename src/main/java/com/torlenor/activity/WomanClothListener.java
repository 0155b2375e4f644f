/*
 * Click handler that stores "womancloth" in the static WatershedActivity.pendingAction and then
 * finishes ChooseTypeActivity, so the choice is kept after that screen closes.
 */
package com.torlenor.activity;

import android.view.View;

class WomanClothListener implements android.view.View.OnClickListener {
	final ChooseTypeActivity activity;

	WomanClothListener(final ChooseTypeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		WatershedActivity.pendingAction = "womancloth";
		activity.finish();
	}

}
