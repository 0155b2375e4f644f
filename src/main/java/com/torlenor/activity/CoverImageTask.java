/*
 * Loads the cover image for the detail screen on a background thread, then on the main thread puts
 * it into the gallery and starts one PhotoLoadTask for each entry in the bean's pipe-separated
 * photo list. The cover reaches the main thread through activity.bitmap, not through the task
 * result.
 */
package com.torlenor.activity;

import android.graphics.Bitmap;
import android.util.Log;

import com.torlenor.util.FileBitmapTask;
import com.torlenor.util.ImageUrlBuilder;

class CoverImageTask extends FileBitmapTask{
	
	final DetailActivity activity;
	
	CoverImageTask(DetailActivity activity, String path) {
		super(path);
		this.activity = activity;
	}

	@Override
	protected Bitmap doInBackground(String... arg0) {
		Bitmap bitmap=null;
		try {

			bitmap = ImageUrlBuilder.fetchBitmap(ImageUrlBuilder.buildUrl(activity.logoUrl, 3));

			// The adapter is changed in onPostExecute, on the main thread that reads it.
			activity.bitmap=bitmap;
			
		} catch (Exception exx) {
			Log.e("System.out","DetailActivity._coverImage asyncTask|getCoverImage fail...",exx);
		}
		// The value handed to onPostExecute is null, so the cover is read from activity.bitmap
		// there instead.
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// The gallery is cleared first, so running the task again replaces its contents instead of
		// adding to them.
		activity.galleryAdapter.clearBitmaps();
		activity.galleryAdapter.addBitmap(activity.bitmap);
		activity.galleryAdapter.notifyDataSetChanged();
		String photos = activity.detailBean.getPhotos();
		if (photos != null){
			// split takes a regex, so the pipe is escaped; e.g. "a.jpg|b.jpg" gives two entries
			// and two PhotoLoadTasks, which may finish in any order.
			activity.photoUrls=photos.split("\\|");
			for (int p = 0; p < activity.photoUrls.length; p++){
				// Size 3 must match the size PhotoLoadTask uses when it rebuilds these URLs to
				// find a photo's index.
				final String url=ImageUrlBuilder.buildUrl(activity.photoUrls[p], 3);
				new PhotoLoadTask(this,url).execute("");
			}
	    }
		
		if (this.isCancelled()) {
			bitmap = null;
		}
		if (bitmap != null) {
			activity.galleryAdapter.addBitmap(bitmap);
			activity.galleryAdapter.notifyDataSetChanged();
		}
	}
}
