/*
 * Shows the downloaded bitmap in the activity's image view, or, when the download left it null,
 * shows a short toast and closes the activity.
 */
package com.torlenor.activity;

import android.widget.Toast;

class ShowImageRunnable implements Runnable {

    final ShowImageActivity activity;

    ShowImageRunnable(ShowImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.bitmap != null)
            activity.imageView.setImageBitmap(activity.bitmap);
        else {
            Toast.makeText(activity, "\u7f51\u7edc\u4e0d\u901a,\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01", Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }
}
