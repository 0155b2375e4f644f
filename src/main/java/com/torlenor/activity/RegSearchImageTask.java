/*
 * Image task for one entry appended by RegSearchHandler: an uncancelled, non-null bitmap goes into
 * RegActivity's adapter under the cloth id and the list is refreshed.
 */
package com.torlenor.activity;

import android.graphics.Bitmap;

import com.torlenor.bean.ImageBean;
import com.torlenor.util.FileBitmapTask;

class RegSearchImageTask extends FileBitmapTask {

    private final String clothId;
    
    final RegSearchHandler owner;
    
    RegSearchImageTask(RegSearchHandler owner, String url, String clothId) {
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
            this.owner.activity.adapter.putBitmap(data.id, data.bitmap);
            this.owner.activity.adapter.notifyDataSetChanged();
        }

        // Runs even for a null or cancelled result, so each started task lowers loadState once.
        this.owner.activity.loadState--;
    }
}
