/*
 * Opens the large version of a tapped gallery photo in ShowImageActivity.
 */
package com.torlenor.activity;

import android.content.Intent;

import com.torlenor.ui.DetialGallery;

class GalleryClickListener implements DetialGallery.ItemClickListener {
	
	final DetailActivity activity;
	
	GalleryClickListener (DetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGalleryItemClick(int position) {
		if(activity.bigPhotos!=null)
		{
			// bigPhotos is a pipe-separated list built up as photos load, and position indexes it;
			// e.g. "x|y|" splits into two entries and position 1 gives y. Empty names open
			// nothing.
			activity.bigPhotoUrls=activity.bigPhotos.split("\\|");
			String photoFileName=activity.bigPhotoUrls[position];
			if(photoFileName!=null && !"".equals(photoFileName))
			{
				Intent intent = new Intent();
				intent.putExtra("filename", photoFileName);
				intent.setClass(activity.context, ShowImageActivity.class);
				activity.startActivity(intent);
			}
		}
	}
}
