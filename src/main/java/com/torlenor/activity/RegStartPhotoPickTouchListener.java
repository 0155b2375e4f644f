/*
 * Touch handler for the gallery button. Pressing shows the pressed background and, if external
 * storage is mounted, asks a content picker for an image with request code 14; releasing restores
 * the normal background. If no picker can handle the request, or starting it throws anything else,
 * a short toast is shown instead and nothing is launched.
 */
package com.torlenor.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

class RegStartPhotoPickTouchListener implements android.view.View.OnTouchListener {

    final RegStartActivity activity;

    RegStartPhotoPickTouchListener(RegStartActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            activity.galleryButton.setBackgroundResource(R.drawable.face_reco_btn);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.galleryButton.setBackgroundResource(R.drawable.face_reco_btn_press);
            if (!Environment.getExternalStorageState().equals("mounted")) {
                Toast.makeText(activity.context, R.string.SDCARD_MEDIA_UNMOUNTED, Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("image/*");
                try {
                    activity.startActivityForResult(intent, 14);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, "\u6253\u5F00\u76F8\u518C\u5931\u8D25,\u53EF\u80FD\u56E0\u4E3A\u76F8\u518C\u88AB\u62C6\u5378\uFF0C\u9700\u8981\u5B89\u88C5\u4e00\u4E2A\u6587\u4EF6\u7BA1\u7406\u5668\uFF01", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(activity, "\u6253\u5F00\u76F8\u518C\u5931\u8D25,\u53EF\u80FD\u56E0\u4E3A\u76F8\u518C\u88AB\u62C6\u5378\uFF0C\u9700\u8981\u5B89\u88C5\u4e00\u4E2A\u6587\u4EF6\u7BA1\u7406\u5668\uFF01", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Consuming every event lets the button see the release that restores its background.
        return true;
    }
}
