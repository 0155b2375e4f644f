/*
 * Worker that decodes a history entry's logo file off the main path and hands it to MyScActivity's
 * adapter. The background step reads the "Logo" parameter, and its result comes back as
 * message.obj in handleMessage, where the bitmap is cached under its path and the list redrawn.
 */
package com.torlenor.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import com.torlenor.bean.ImageBean;
import com.torlenor.core.AsyncWorker;

import java.util.Map;

class MyScLogoTask extends AsyncWorker {
    
    final MyScActivity activity;
    
    MyScLogoTask(MyScActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public Object doInBackground(Map<String, String> params) {
        String logoPath = params.get("Logo");
        Bitmap bm = null;
        if (logoPath != null && !"".equals(logoPath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Sample size 4 reads every fourth pixel per side, so an 800x600 file decodes to
            // 200x150.
            options.inSampleSize = 4;
            options.inPurgeable = true;
            bm = BitmapFactory.decodeFile(logoPath, options);
        }
        ImageBean ib = null;
        // A null or empty path, or a file that fails to decode, returns null, and handleMessage
        // then does nothing.
        if (bm != null) {
            ib = new ImageBean();
            ib.id = logoPath;
            ib.bitmap = bm;
        }
        return ib;
    }
    
    @Override
    public void handleMessage(Message message) {
        if (message.obj != null) {
            ImageBean ib = (ImageBean) message.obj;
            this.activity.adapter.cacheBitmap(ib.id, ib.bitmap);
            this.activity.adapter.notifyDataSetChanged();
        }
    }
}
