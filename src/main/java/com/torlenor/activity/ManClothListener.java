/*
 * Click handler that stores "mancloth" in the static WatershedActivity.pendingAction and then
 * finishes ChooseTypeActivity, so the choice is kept after that screen closes.
 */
package com.torlenor.activity;

import android.view.View;

class ManClothListener implements View.OnClickListener {
	final ChooseTypeActivity activity;

	ManClothListener(final ChooseTypeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		WatershedActivity.pendingAction = "mancloth";
		activity.finish();
	}
}
