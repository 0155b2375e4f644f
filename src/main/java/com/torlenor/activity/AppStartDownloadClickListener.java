/*
 * Dialog button handler that closes the dialog and opens DownloadActivity with the APK name and
 * URL held by the activity's update manager, waiting for a result under request code 0.
 */
package com.torlenor.activity;

import android.content.DialogInterface;
import android.content.Intent;

class AppStartDownloadClickListener implements android.content.DialogInterface.OnClickListener {

    final AppStartActivity activity;

    AppStartDownloadClickListener(AppStartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        Intent intent = new Intent(activity.activity, com.torlenor.activity.DownloadActivity.class);
        intent.putExtra("apk_name", activity.updateManager.apkBean.apkName);
        intent.putExtra("apk_url", activity.updateManager.apkBean.apkUrl);
        // The status text is cleared before the download screen opens.
        activity.statusText.setText("");
        activity.startActivityForResult(intent, 0);
    }
}
