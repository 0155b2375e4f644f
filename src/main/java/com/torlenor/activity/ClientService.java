/*
 * Service that only logs its lifecycle under the tag "ClientService". onBind returns null, so it
 * cannot be bound, and onStart reads the intent's extras only when the intent is non-null.
 */
package com.torlenor.activity;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class ClientService extends Service {
	public ClientService() {
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		Log.v("ClientService", "onCreate");
	}

	public void onStart(Intent intent, int startId) {
		Log.v("ClientService", "onStart");
		if (intent != null) {
			Bundle bundle = intent.getExtras();
		}
	}

	public void onDestroy() {
		Log.v("ClientService", "onDestroy");
	}
}
