/*
 * Reopens a saved item's image file. If the file at the item's logo path exists, it decodes the
 * file to get its pixel size. It then starts WatershedActivity with the path, width and height as
 * extras and finishes the hosting activity. A missing file only shows a toast asking the user to
 * delete the history entry.
 */
package com.torlenor.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Toast;

import com.torlenor.activity.MyScActivity;
import com.torlenor.activity.WatershedActivity;
import com.torlenor.util.FileUtils;

class ReRegClickListener implements View.OnClickListener {
	final MyScAdapter adapter;
    private final int position;

    ReRegClickListener(MyScAdapter adapter, int position){
        this.adapter=adapter;
    	this.position=position;
    }
    @Override
    public void onClick(View view) {
        if(FileUtils.fileExists(adapter.items.get(position).getLogo()))
        {
	    	Intent intent=new Intent();
			intent.setClass(adapter.context, WatershedActivity.class);
			intent.putExtra("filename", adapter.items.get(position).getLogo());
			// RGB_565 with purgeable input keeps the decode light; only the bitmap's width and
			// height are used afterwards.
			BitmapFactory.Options options = new BitmapFactory.Options();
	    	options.inPurgeable = true;
	        options.inInputShareable = true;
	        options.inPreferredConfig = Bitmap.Config.RGB_565;
	        Bitmap bitmap=BitmapFactory.decodeFile(adapter.items.get(position).getLogo(), options);
	        // A file that no longer decodes has no size: a toast, and no screen starts.
	        if (bitmap == null) {
	        	Toast.makeText(view.getContext(), "打不开图片文件", Toast.LENGTH_SHORT).show();
	        	return;
	        }
			// Both sizes travel as strings, so a 640×480 image sends "640" and "480".
			intent.putExtra("w", String.valueOf(bitmap.getWidth()));
			intent.putExtra("h", String.valueOf(bitmap.getHeight()));
			// adapter.context must be a MyScActivity, because it is cast and finished right after
			// the new screen starts.
			view.getContext().startActivity(intent);
			((MyScActivity)adapter.context).finish();
        }
        else
        {
        	Toast.makeText(view.getContext(), "找不到图片，可能图片已被删除，请删除本条历史记录", Toast.LENGTH_SHORT).show();
        }
    }
}
