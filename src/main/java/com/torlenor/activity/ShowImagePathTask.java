/*
 * Downloads the image at the path given at construction into activity.bitmap in the background,
 * then removes dialog 3 and posts refreshRunnable on the activity's handler to show it or report
 * failure.
 */
package com.torlenor.activity;

import android.os.Message;

import com.torlenor.core.AsyncWorker;
import com.torlenor.util.ImageUrlBuilder;

import java.util.Map;

class ShowImagePathTask extends AsyncWorker {

    final ShowImageActivity activity;

    ShowImagePathTask(ShowImageActivity activity, String imagePath) {
        this.activity = activity;
        this.imagePath = imagePath;
    }

    @Override
    public Object doInBackground(Map<String, String> data) {
        // buildUrl gets the same argument 3 that ShowImageLoadTask passes.
        String imageUri = ImageUrlBuilder.buildUrl(imagePath, 3);
        // The bitmap goes onto the activity; handleMessage ignores the returned string and posts
        // refreshRunnable to show it.
        activity.bitmap = com.torlenor.util.ImageUrlBuilder.fetchBitmap(imageUri);
        return "";
    }

    @Override
    public void handleMessage(Message msg) {
        activity.removeDialog(3);
        activity.handler.post(activity.refreshRunnable);
    }

    private final String imagePath;
}
