/*
 * Fetches the product detail off the main thread unless the group already holds one, then on the
 * main thread sets the title and embeds DetailActivity in the group's body layout. doInBackground
 * stores the bean on the group and handleMessage reads it from there, so a second run reuses it
 * instead of fetching again.
 */
package com.torlenor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.torlenor.api.DataRequests;
import com.torlenor.core.AsyncWorker;

import java.util.Map;

class DetailLoadTask extends AsyncWorker{
	final DetailActivityGroup activity;
	
	DetailLoadTask(DetailActivityGroup activity){
		this.activity = activity;
	}
	@Override
	public Object doInBackground(Map<String, String> map) {
		if (activity.detailBean == null) {
			activity.detailBean = DataRequests.getProductDetail(activity.context,map);
		}
		return null;
	}

	@Override
	public void handleMessage(Message msg) {
		String titlePrefix=null;
		// The title is only changed for a non-blank title; an optional "Title" extra is put in
		// front, e.g. prefix "A·" and title "B" give "A·B", and the view update is posted to the
		// handler.
		if (activity.detailBean!=null && activity.detailBean.getTitle()!=null &&  !"".equals((activity.detailBean.getTitle().trim())))
		{
			titlePrefix=activity.intent.getStringExtra("Title");
			if(titlePrefix!=null){
				activity.title=titlePrefix+activity.detailBean.getTitle();
			}else{
				activity.title=activity.detailBean.getTitle();
			}
			activity.handler.post(activity.titleUpdater);
		}
		
		Intent intent = new Intent(activity.context, DetailActivity.class);
		Bundle bundle=new Bundle();
		bundle.putSerializable("detailBean", activity.detailBean);
		intent.putExtras(bundle);
		intent.putExtra("Logo",activity.logo);
		// Correl is random from 60.0 to 92.0 in steps of 0.1: random*320+600 lies in 600 to 920,
		// is rounded, then divided by 10.
		intent.putExtra("Correl", String.valueOf(Math.round(Math.random() * 320.0 + 600.0) / 10.0F));	
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The child starts under the fixed id "DetailActivity" with CLEAR_TOP, and its decor view
		// is added to fill the body layout.
		Window w = activity.getLocalActivityManager().startActivity("DetailActivity",intent);
		View v = w.getDecorView();
		activity.bodyLayout.addView(v,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		activity.removeDialog(3);
	}	
}
