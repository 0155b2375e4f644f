/*
 * Image task started by ProductSearchHandler for one search result. When the bitmap arrives and
 * the task was not cancelled, it is stored in the activity's SearchAdapter under the cloth id and
 * the list is refreshed.
 */
package com.torlenor.activity;

import android.graphics.Bitmap;

import com.torlenor.bean.ImageBean;
import com.torlenor.util.FileBitmapTask;

class ProductImageTask extends FileBitmapTask {

    private final String clothId;
    
    final ProductSearchHandler owner;
    
    ProductImageTask(ProductSearchHandler owner, String url, String clothId) {
        super(url);
        this.owner = owner;
        this.clothId = clothId;
    }
    
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (this.isCancelled()) {
            bitmap = null;
        }
        
        if (bitmap != null) {
            ImageBean data = new ImageBean();
            data.id = clothId;
            data.bitmap = bitmap;
            // The adapter is reached through handler, then touch listener, then RegActivity.
            this.owner.owner.activity.adapter.putBitmap(data.id, data.bitmap);
            this.owner.owner.activity.adapter.notifyDataSetChanged();
        }
    }
}
