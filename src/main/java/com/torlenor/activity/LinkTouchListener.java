/*
 * Touch handler for a product link button: it swaps the button background on press and release,
 * and on press opens the link in WebBrowserActivity.
 */
package com.torlenor.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

/**
 * 商品链接按钮触摸事件
 */
class LinkTouchListener implements View.OnTouchListener{

	final DetailActivity activity;
	
	private final String link;
	
	LinkTouchListener(DetailActivity detailActivity, String link) {
		this.activity = detailActivity;
		this.link=link;
	}

	public boolean onTouch(View v, MotionEvent e) {

		if (e.getAction() == MotionEvent.ACTION_UP) {
			v.setBackgroundResource(R.drawable.face_reco_btn);
		} else if (e.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundResource(R.drawable.face_reco_btn_press);
			try{
				// Uri.parse does not check the link's format, so almost any string is handed to
				// the browser; the toast appears when parsing or starting the activity throws.
				Uri uri = Uri.parse(link);
				Intent intent;
				if (uri != null) {
					intent = new Intent();
					intent.putExtra("url", link);
					intent.setClass(activity.context,
							WebBrowserActivity.class);
					activity.context.startActivity(intent);
				} else {
					Toast.makeText(activity.context,
							"链接地址不正确,请选择其它商品查看！",
							Toast.LENGTH_SHORT).show();
				}
			}
			catch (Exception e1) {
				Toast.makeText(activity.context,
						"链接地址不正确,请选择其它商品查看！",
						Toast.LENGTH_SHORT).show();
			}
		}

		// Returning true consumes every touch, so a click listener on the same view is never
		// called.
		return true;
	}
}
