/*
 * Click handler that offers BlogActivity's content to any app accepting ACTION_SEND, through a
 * chooser, with the app name as the title extra.
 */
package com.torlenor.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class ShareIntentListener implements View.OnClickListener {
	final BlogActivity activity;

	ShareIntentListener(final BlogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// 应用程序分享
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TITLE, activity.getString(R.string.app_name));
		// When an image file exists, its file URI is sent in EXTRA_STREAM along with the text.
		// Otherwise only the text goes out, typed as plain text.
		if (activity.imageFile != null) {
			Uri u = Uri.fromFile(activity.imageFile);
			intent.setType("image/text");
			intent.putExtra(Intent.EXTRA_TEXT, activity.content);
			intent.putExtra(Intent.EXTRA_STREAM, u);
		} else {
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, activity.content);
		}
		// Wrapping the intent in createChooser makes the picker appear on every share, even if the
		// user has a default app.
		activity.startActivity(Intent.createChooser(intent, "请选择"));
	}
}
