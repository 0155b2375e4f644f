/*
 * Runnable posted to the handler that copies the group's current title into its title view.
 */
package com.torlenor.activity;

class TitleUpdater implements Runnable{
	final DetailActivityGroup activity;

	TitleUpdater(DetailActivityGroup activity) {
		this.activity = activity;
	}

	public void run() {
		activity.titleView.setText(activity.title);
	}
	
}
