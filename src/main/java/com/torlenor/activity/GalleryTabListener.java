/*
 * Click handler for the gallery tab of CommActivityGroup: it highlights the index menu view,
 * resets the other two views and switches the group's content to IndexGalleryActivity.
 */
package com.torlenor.activity;

import android.app.Activity;
import android.view.View;

/** 图集标签栏处理器 */
class GalleryTabListener implements View.OnClickListener {
	final CommActivityGroup group;

	GalleryTabListener(final CommActivityGroup group) {
		this.group = group;
	}

	@Override
	public void onClick(View v) {
		group.menuIndexView.setBackgroundResource(R.drawable.menu_change);
		group.menuRegView.setBackgroundResource(R.drawable.menu_def);
		group.menuMyScView.setBackgroundResource(R.drawable.menu_def);
		// The same "IndexGalleryActivity" key is used for this lookup and for switchTab, so the
		// two strings must stay in step.
		Activity activity = group.activityManager.getActivity("IndexGalleryActivity");
		group.switchTab(activity, IndexGalleryActivity.class, "IndexGalleryActivity");
	}
}
