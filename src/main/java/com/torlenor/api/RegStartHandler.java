/*
 * One step of the update flow. On the worker it calls manager.prepare, gives CacheManager a fresh
 * empty name list and posts message 3. On the message side, if the manager is still active, it
 * opens RegStartActivity, makes sure the "needsearch" preference is true and finishes the
 * manager's activity.
 */
package com.torlenor.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;

import com.torlenor.activity.RegStartActivity;
import com.torlenor.core.AsyncWorker;
import com.torlenor.core.CacheManager;

import java.util.ArrayList;
import java.util.Map;

class RegStartHandler extends AsyncWorker {
		final UpdateManager manager;
		RegStartHandler( UpdateManager manager) {
			this.manager=manager;
		}
		@Override
		public Object doInBackground(Map<String, String> params) {
			manager.prepare();
			manager.nameList=new ArrayList<String>();
			CacheManager.getInstance().setNameList(manager.nameList);
			manager.message = new Message();
			manager.message.what = 3;
			sendMessage(manager.message);
			return null;
		}
		
		@Override
		public void handleMessage(Message msg) {
			Intent intent;
			
			if(msg.what==3){
				// active is cleared when Back is pressed in AppStartActivity, so a screen the user
				// has already left does not launch the next one.
				if(this.manager.active){
					intent = new Intent(this.manager.activity,RegStartActivity.class);
					this.manager.activity.startActivity(intent);   
		        	SharedPreferences settings = this.manager.activity.getSharedPreferences("share", Context.MODE_PRIVATE);
			    	boolean shouldsearch = settings.getBoolean("needsearch", false);   
					// The flag is written only when it is not already set, so it ends up true
					// either way.
					if(!shouldsearch){
						SharedPreferences.Editor e = settings.edit();
						e.putBoolean("needsearch", true);
						e.commit();
					}
		        	this.manager.activity.finish(); 
				}
			}
		}
	}
