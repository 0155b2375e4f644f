/*
 * Touch handler for the camera button. Pressing shows the pressed background and, when external
 * storage is mounted and has at least 1 MB free, launches the camera to write its photo to a fixed
 * file in the temp directory, with request code 13. Releasing restores the normal background. The
 * photo path is stored on the activity so its result handling can find the file.
 */
package com.torlenor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.torlenor.util.AppConfig;
import com.torlenor.util.FileUtils;

import java.io.File;

class RegStartCameraTouchListener implements android.view.View.OnTouchListener {

    final RegStartActivity activity;

    RegStartCameraTouchListener(RegStartActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            activity.cameraButton.setBackgroundResource(R.drawable.face_reco_btn);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.cameraButton.setBackgroundResource(R.drawable.face_reco_btn_press);
            // Without mounted storage only a toast is shown and the camera is not started.
            if (!Environment.getExternalStorageState().equals("mounted")) {
                Toast.makeText(activity.context, R.string.SDCARD_MEDIA_UNMOUNTED, Toast.LENGTH_LONG).show();
            } else {
                // The temp and image directories are both created on demand before the photo path
                // is built.
                if (!FileUtils.fileExists(AppConfig.TEMP_PATH))
                    FileUtils.createDir(AppConfig.TEMP_PATH);
                if (!FileUtils.fileExists(AppConfig.IMAGE_PATH))
                    FileUtils.createDir(AppConfig.IMAGE_PATH);
                StringBuilder builder = new StringBuilder(String.valueOf(AppConfig.TEMP_PATH));
                // The file name is fixed, so every capture targets the same path.
                activity.imagePath = builder.append("torlenor.jpg").toString();
                android.os.StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                // Block size in KB times free blocks gives free KB; e.g. 4096-byte blocks with 300
                // free give 4 × 300 = 1200 KB, which passes the 1024 KB check.
                float blockSize = (float) stat.getBlockSize() / 1024F;
                // free space in KB; at least 1 MB is required
                float disk = blockSize * (float) stat.getAvailableBlocks();
                if (disk < 1024F) {
                    Toast.makeText(activity.context, R.string.SDCARD_DISK_NOTENOUGH, Toast.LENGTH_LONG).show();
                } else {
                    Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                    getImageByCamera.putExtra("orientation", 0);
                    getImageByCamera.putExtra("output", Uri.fromFile(new File(activity.imagePath)));
                    activity.startActivityForResult(getImageByCamera, 13);

                }
            }
        }
        // Returning true consumes every event, so the button also receives the release.
        return true;
    }
}
