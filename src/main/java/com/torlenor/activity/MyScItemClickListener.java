/*
 * Click handler for MyScActivity's list that sends each entry to one of two screens. An entry
 * whose cloth id is exactly the empty string is a local picture: when its file exists, the file is
 * decoded to learn its width and height, which go with the file name to WatershedActivity, and
 * this activity finishes. An entry with any other cloth id, null included, goes to
 * DetailActivityGroup with its cloth id and logo.
 */
package com.torlenor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.torlenor.util.FileUtils;

class MyScItemClickListener implements AdapterView.OnItemClickListener {
    
    final MyScActivity activity;
    
    MyScItemClickListener(MyScActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
        long id) {
        Intent intent = new Intent();
        // Entries without a cloth id are local photos
        if (("").equals(this.activity.products.get(position)
            .getClothId())) {
            if (FileUtils.fileExists(this.activity.products.get(position)
                .getLogo())) {
                intent.setClass(this.activity.context, WatershedActivity.class);
                intent.putExtra("filename", this.activity.products.get(position)
                    .getLogo());
                
                // RGB_565 with purgeable, shareable input uses less memory for a bitmap decoded
                // only to read its size.
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inPurgeable = true;
                opt.inInputShareable = true;
                opt.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap bitmap = BitmapFactory.decodeFile(
                    this.activity.products.get(position)
                        .getLogo(), opt);
                // A file that no longer decodes has no size: a toast, and no screen starts.
                if (bitmap == null) {
                    Toast.makeText(this.activity.context, "打不开图片文件", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Width and height are passed as strings, for example "640" and "480".
                intent.putExtra("w", String.valueOf(bitmap.getWidth()));
                intent.putExtra("h", String.valueOf(bitmap.getHeight()));
                // finish() comes before startActivity, so this list is not left behind the new
                // screen; startActivity still runs at the end of the method.
                this.activity.finish();
            } else {
                // A missing file shows a toast and returns early, so no screen starts.
                Toast.makeText(this.activity.context,
                    "找不到图片，可能图片已被删除，请删除本条历史记录", Toast.LENGTH_SHORT)
                    .show();
                return;
            }
        } else {
            intent.setClass(this.activity.context, DetailActivityGroup.class);
            intent.putExtra("product_id", this.activity.products.get(position)
                .getClothId());
            intent.putExtra("Logo", this.activity.products.get(position)
                .getLogo());
        }
        this.activity.startActivity(intent);
    }
}
