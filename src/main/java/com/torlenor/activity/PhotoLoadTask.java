/*
 * Adds one downloaded detail photo to the gallery and records the matching large-photo name.
 */
package com.torlenor.activity;

import android.graphics.Bitmap;

import com.torlenor.util.FileBitmapTask;
import com.torlenor.util.ImageUrlBuilder;

class PhotoLoadTask extends FileBitmapTask{
	
	final CoverImageTask parent;
	
	PhotoLoadTask(CoverImageTask coverImageTask, String url) {
		super(url);
		this.parent = coverImageTask;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (this.isCancelled()) {
			bitmap = null;
		}
		if (bitmap != null) {
			parent.activity.galleryAdapter.addBitmap(bitmap);
			parent.activity.galleryAdapter.notifyDataSetChanged();
			
			// The loaded path is matched to its index by rebuilding each photo URL with size 3, as
			// CoverImageTask does, and the big photo at that index is added with a trailing pipe,
			// so entries follow the order in which loads finish.
			for (int i = 0; i < parent.activity.photoUrls.length; i++) {
				if(path.equals(ImageUrlBuilder.buildUrl(parent.activity.photoUrls[i], 3)))
				{
					parent.activity.bigPhotoUrls=parent.activity.detailBean.getBigPhotos().split("\\|");
					parent.activity.bigPhotos+=parent.activity.bigPhotoUrls[i]+"|";
				}
			}
		}
	}
}
