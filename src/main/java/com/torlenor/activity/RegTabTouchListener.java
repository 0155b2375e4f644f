/*
 * Touch handler for the RegStartActivity tab. On press it highlights that tab and starts
 * RegStartActivity as a separate activity. On release it gives the highlight back to the index
 * tab. It returns true for every event, so the view's click listener never gets these touches.
 */
package com.torlenor.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

/** RegStartActivity 标签处理器 */
class RegTabTouchListener implements View.OnTouchListener {
	final CommActivityGroup group;

	RegTabTouchListener(final CommActivityGroup group) {
		this.group = group;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			group.menuIndexView.setBackgroundResource(R.drawable.menu_def);
			group.menuRegView.setBackgroundResource(R.drawable.menu_change);
			group.menuMyScView.setBackgroundResource(R.drawable.menu_def);
			Intent appIntent = new Intent(group.context, RegStartActivity.class);
			group.startActivity(appIntent);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			group.menuIndexView.setBackgroundResource(R.drawable.menu_change);
			group.menuRegView.setBackgroundResource(R.drawable.menu_def);
			group.menuMyScView.setBackgroundResource(R.drawable.menu_def);
		}
		return true;
	}

}
