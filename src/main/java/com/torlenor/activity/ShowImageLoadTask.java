/*
 * Downloads the image named by the second entry of the activity's localData into activity.bitmap
 * in the background, then removes dialog 3 and posts the activity's refreshRunnable to display it.
 */
package com.torlenor.activity;

import android.os.Message;

import com.torlenor.core.AsyncWorker;
import com.torlenor.util.ImageUrlBuilder;

import java.util.Map;

class ShowImageLoadTask extends AsyncWorker {

    final ShowImageActivity activity;

    ShowImageLoadTask(ShowImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object doInBackground(Map<String, String> data) {
        String imageUri = ImageUrlBuilder.buildUrl(activity.localData[1], 3);
        activity.bitmap = com.torlenor.util.ImageUrlBuilder.fetchBitmap(imageUri);
        // The returned value is unused; the bitmap travels through the activity field.
        return "";
    }

    @Override
    public void handleMessage(Message msg) {
        // The bitmap is shown by posting refreshRunnable to the handler after the dialog is removed.
        activity.removeDialog(3);
        activity.handler.post(activity.refreshRunnable);
    }
}
