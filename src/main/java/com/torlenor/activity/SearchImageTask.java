/*
 * Fetches one search result image through FileBitmapTask and, unless the task was cancelled,
 * caches it in the search activity's adapter under the product id and redraws the list.
 */
package com.torlenor.activity;

import android.graphics.Bitmap;

import com.torlenor.bean.ImageBean;
import com.torlenor.util.FileBitmapTask;

class SearchImageTask extends FileBitmapTask {
    final SearchResultTask owner;

    SearchImageTask(SearchResultTask task, String url, String id) {
        super(url);
        owner = task;
        imageId = id;
    }

    @Override
    protected void onBitmapLoaded(Bitmap bitmap) {
        // Cancelled loads are discarded by nulling the bitmap.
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
