/*
 * Processes a photo that was just taken or picked: decodes the file at the activity's imagePath,
 * rotates camera shots by their EXIF angle, scales the image down, saves it as a JPEG named by the
 * MD5 of its bytes, records a cloth row in the database and opens WatershedActivity with the saved
 * path and size. Results travel through the activity's bitmap and imagePath fields; the returned
 * string is fixed. handleMessage only removes dialog 14.
 */
package com.torlenor.activity;

import android.content.Intent;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.torlenor.core.AsyncWorker;
import com.torlenor.core.DbHelper;
import com.torlenor.core.ImageUtils;
import com.torlenor.util.AppConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

class RegStartSaveImageTask extends AsyncWorker {

    final RegStartActivity activity;

    RegStartSaveImageTask(RegStartActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object doInBackground(Map<String, String> data) {
        try {
            // On failure a toast is shown, and the steps below run only if activity.bitmap is
            // non-null.
            activity.bitmap = com.torlenor.core.ImageUtils.decodeFile(new File(activity.imagePath));
        } catch (NullPointerException e) {
            Toast.makeText(activity.context, (new StringBuilder("\u6253\u4E0D\u5F00\u56FE\u7247\u6587\u4EF6")).append(activity.imagePath).append("\uFF0C\u8BF7\u786E\u4FDD\u8BE5\u6587\u4EF6\u5B58\u5728\u5E76\u4E14\u662F\u4E00\u4E2A\u80FD\u6253\u5F00\u7684\u56FE\u7247\uFF01").toString(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(activity.context, (new StringBuilder("\u6253\u4E0D\u5F00\u56FE\u7247\u6587\u4EF6")).append(activity.imagePath).append("\uFF0C\u8BF7\u786E\u4FDD\u8BE5\u6587\u4EF6\u5B58\u5728\u5E76\u4E14\u662F\u4E00\u4E2A\u80FD\u6253\u5F00\u7684\u56FE\u7247\uFF01").toString(), Toast.LENGTH_SHORT).show();
        }
        if (activity.bitmap != null) {
            DisplayMetrics metric = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
            if (activity.fromCamera) {
                // Only camera shots are rotated by their EXIF angle; picked images are used as
                // stored.
                int degree = ImageUtils.getExifRotation(activity.imagePath);
                if (degree != 0) {
                    activity.bitmap = ImageUtils.rotate(activity.bitmap, degree);
                }
            }
            // scale down to at most 480 px or the screen width
            int dst_w = Math.min(480, metric.widthPixels);
            if (dst_w < activity.bitmap.getWidth()) {
                // Height keeps the aspect ratio with integer division; e.g. a 960×1280 image on a
                // 720 px screen gets dst_w 480 and height 1280*480/960 = 640.
                activity.bitmap = ImageUtils.scale(activity.bitmap, dst_w, activity.bitmap.getHeight() * dst_w / activity.bitmap.getWidth());
            }

            StringBuilder filename = new StringBuilder(String.valueOf(AppConfig.IMAGE_PATH));
            // The name comes from the MD5 of the JPEG bytes, so identical images get the same path
            // and existsCloth below skips a second row for them.
            String fileMD5 = ImageUtils.md5(ImageUtils.toJpegBytes(activity.bitmap));
            activity.imagePath = filename.append(fileMD5).append(".jpg").toString();
            String result = ImageUtils.saveBitmap(AppConfig.IMAGE_PATH, activity.imagePath, activity.bitmap);
            Log.i("bitmap:", "saveFile2SDCard");
            Toast.makeText(activity.context, result, Toast.LENGTH_SHORT).show();
            // Only this exact result from saveBitmap leads on to the database and the next screen;
            // any other result is only shown as a toast.
            if (result.equals("\u4FDD\u5B58\u6210\u529F")) {
                DbHelper db = new DbHelper(activity.context);
                if (!db.existsCloth(activity.imagePath))
                    db.saveCloth("", "", "\u672a\u8bc6\u522b\u8863\u670d", "", "", "", "", activity.imagePath, (new SimpleDateFormat("yyyy-MM-dd HH:mm")).format(new Date()), activity.filePrefix, activity.flagValue, activity.countValue);
                db.close();
                Intent intent = new Intent();
                intent.putExtra("filename", activity.imagePath);
                intent.putExtra("w", String.valueOf(activity.bitmap.getWidth()));
                intent.putExtra("h", String.valueOf(activity.bitmap.getHeight()));
                intent.setClass(activity.context, com.torlenor.activity.WatershedActivity.class);
                activity.startActivity(intent);
            }
            // Recycled only after its width and height were read into the intent.
            ImageUtils.recycle(activity.bitmap);
        }
        return "Success";
    }

    @Override
    public void handleMessage(Message msg) {
        activity.removeDialog(14);
    }

}
