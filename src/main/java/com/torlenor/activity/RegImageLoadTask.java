/*
 * Image task for one RegActivity list entry: an uncancelled, non-null bitmap is stored in the
 * activity's adapter under the cloth id, then the list is refreshed.
 */
package com.torlenor.activity;

import android.graphics.Bitmap;

import com.torlenor.bean.ImageBean;
import com.torlenor.util.FileBitmapTask;

class RegImageLoadTask extends FileBitmapTask {
    
    private final String clothId;
    
    final RegActivity activity;
    
    RegImageLoadTask(RegActivity activity, String url, String clothId) {
        super(url);
        this.activity = activity;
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
            this.activity.adapter.putBitmap(data.id, data.bitmap);
            this.activity.adapter.notifyDataSetChanged();
        }
    }
}
