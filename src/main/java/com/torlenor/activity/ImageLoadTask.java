/*
 * Background task that gets a product bitmap for HotProductLoadTask's list. It looks in the shared
 * CacheManager first and reads the file only on a miss. Back on the result callback it stores a
 * new bitmap under its cache key and refreshes the owner activity's product adapter so rows can
 * pick the image up.
 */
package com.torlenor.activity;

import android.graphics.Bitmap;

import com.torlenor.core.CacheManager;
import com.torlenor.util.FileBitmapTask;
import com.torlenor.util.ImageUrlBuilder;

class ImageLoadTask extends FileBitmapTask {
    
    private final String cacheKey;
    private final String filePath;
    
    final HotProductLoadTask owner;
    
    ImageLoadTask(HotProductLoadTask owner, String url, String cacheKey,
        String filePath) {
        super(url);
        this.owner = owner;
        this.cacheKey = cacheKey;
        this.filePath = filePath;
    }
    
    @Override
    protected Bitmap doInBackground(String... params) {
        // Prefer the cached bitmap, fall back to loading it from the file
        Bitmap bitmap = CacheManager.getInstance().getBitmap(this.cacheKey);
        if (bitmap == null) {
            bitmap = ImageUrlBuilder.fetchBitmap(filePath);
        }
        return bitmap;
    }
    
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A cancelled task drops its result, so nothing is cached and the list is not refreshed.
        if (this.isCancelled()) {
            bitmap = null;
        }
        
        if (bitmap != null) {
            // Only the first bitmap for a key is stored; a later task for the same key leaves the
            // cached one in place.
            if (!CacheManager.getInstance().getBitmaps()
                .containsKey(this.cacheKey)) {
                CacheManager.getInstance().putBitmap(this.cacheKey, bitmap);
            }
            
            // Refreshes only when a bitmap arrived, letting the adapter redraw rows with it.
            this.owner.activity.productAdapter.notifyDataSetChanged();
        }
    }
}
