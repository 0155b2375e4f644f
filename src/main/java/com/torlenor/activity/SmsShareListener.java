/*
 * Click handler that opens an SMS composer filled with BlogActivity's content, using ACTION_SENDTO
 * on an smsto: URI, and then finishes the activity. Null or empty content only shows an error
 * toast before finishing.
 */
package com.torlenor.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

class SmsShareListener implements View.OnClickListener {
	final BlogActivity activity;

	SmsShareListener(final BlogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.content != null && !"".equals(activity.content)) {
			// The smsto: URI has no number, so the user picks the recipient in the messaging app.
			Uri uri = Uri.parse("smsto:");
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
			// "sms_body" is the extra that messaging apps read for the prefilled text.
			sendIntent.putExtra("sms_body", activity.content);
			activity.startActivity(sendIntent);
			activity.finish();
		} else {
			Toast.makeText(activity.context, "转发失败,内容为空！", Toast.LENGTH_LONG).show();
			activity.finish();
		}
	}
}
