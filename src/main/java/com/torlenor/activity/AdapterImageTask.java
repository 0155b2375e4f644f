/*
 * Loads one image by URL through the FileBitmapTask base and, once the bitmap arrives, stores it
 * in the owning search task's activity adapter under the given id and redraws the list.
 */
package com.torlenor.activity;

import android.graphics.Bitmap;

import com.torlenor.bean.ImageBean;
import com.torlenor.util.FileBitmapTask;

class AdapterImageTask extends FileBitmapTask {
    final FourthTabSearchTask owner;

    AdapterImageTask(FourthTabSearchTask owner, String url, String id) {
        super(url);
        this.owner = owner;
        imageId = id;
    }

    @Override
    protected void onBitmapLoaded(Bitmap bitmap) {
        // A cancelled task drops its bitmap, so nothing is cached or redrawn.
        if (isCancelled()) {
            bitmap = null;
        }
        if (bitmap != null) {
            ImageBean imageCache = new ImageBean();
            imageCache.id = imageId;
            imageCache.bitmap = bitmap;
            owner.listener.activity.adapter.putBitmap(imageCache.id, imageCache.bitmap);
            owner.listener.activity.adapter.notifyDataSetChanged();
        }
    }

    private final String imageId;
}
