/*
 * Touch handler for RegActivity's first addition button. On a press it marks button 0 red and
 * buttons 1 to 4 white, shows dialog 3, and builds the search request from the extras of the
 * activity's launch intent. It then starts a ProductSearchHandler, which replaces the results and
 * removes the dialog. Each press starts a new search.
 */
package com.torlenor.activity;

import android.view.MotionEvent;
import android.view.View;

import com.torlenor.core.AsyncWorker;
import com.torlenor.util.FileUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

class RegTouchListener implements View.OnTouchListener {

    final RegActivity activity;
    
    RegTouchListener(RegActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            this.activity.additionButton0.setBackgroundResource(R.drawable.red);
            this.activity.additionButton1.setBackgroundResource(R.drawable.white);
            this.activity.additionButton2.setBackgroundResource(R.drawable.white);
            this.activity.additionButton3.setBackgroundResource(R.drawable.white);
            this.activity.additionButton4.setBackgroundResource(R.drawable.white);
            
            AsyncWorker worker = new ProductSearchHandler(this);
            
            Map<String, String> map = new HashMap<String, String>();
            this.activity.showDialog(3); 
            
            map.put("Type", this.activity.intent.getStringExtra("Type"));
            map.put("DeviceId", this.activity.intent.getStringExtra("DeviceId"));
            map.put("Place", this.activity.intent.getStringExtra("Place"));
            map.put("Latitude", this.activity.intent.getStringExtra("Latitude"));
            map.put("Longitude", this.activity.intent.getStringExtra("Longitude"));
            try {
                if (this.activity.intent.getStringExtra("Place") != null && !"".equals(this.activity.intent.getStringExtra("Place"))) {
                    // A non-empty Place is overwritten with its GB2312 URL-encoded form; if that
                    // encoding throws, the raw value put just above stays.
                    map.put("Place", URLEncoder.encode(this.activity.intent.getStringExtra("Place"),"gb2312"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String imgPath = this.activity.intent.getStringExtra("filename");
            // The file name comes from the "filename" extra of the launch intent.
            map.put("Filename", FileUtils.encodeFileName(imgPath));
            // The five additions joined by "|", for example values a to e give "a|b|c|d|e".
            map.put("Addition", new StringBuilder()
            .append(this.activity.additions[0]).append("|")
            .append(this.activity.additions[1]).append("|")
            .append(this.activity.additions[2]).append("|")
            .append(this.activity.additions[3]).append("|")
            .append(this.activity.additions[4]).toString());
            worker.execute2(map);
            
        }else if(event.getAction() == MotionEvent.ACTION_UP){
            
        }
        
        // Returning true consumes the gesture, so the view keeps receiving its later events, and
        // the release branch does nothing.
        return true;
    }
}
