/*
 * Loads one image by URL through FileBitmapTask, then caches it in the search page activity's
 * adapter under the given id and redraws the list; a cancelled task caches nothing.
 */
package com.torlenor.activity;

import android.graphics.Bitmap;

import com.torlenor.bean.ImageBean;
import com.torlenor.util.FileBitmapTask;

class ListImageTask extends FileBitmapTask {
    final SearchPageTask owner;

    ListImageTask(SearchPageTask task, String url, String id) {
        super(url);
        owner = task;
        imageId = id;
    }

    @Override
    protected void onBitmapLoaded(Bitmap bitmap) {
        // Cancellation nulls the bitmap so the null check below skips caching.
        if (isCancelled()) {
            bitmap = null;
        }
        if (bitmap != null) {
            ImageBean imageCache = new ImageBean();
            imageCache.id = imageId;
            imageCache.bitmap = bitmap;
            owner.activity.adapter.cacheBitmap(imageCache.id, imageCache.bitmap);
            owner.activity.adapter.notifyDataSetChanged();
        }
    }

    private final String imageId;
}
