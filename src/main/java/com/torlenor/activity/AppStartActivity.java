/*
 * Launch screen. It installs the crash handler, builds an UpdateManager bound to the status text
 * and progress bar, and then runs startSetup. startSetup adds a launcher shortcut on the first run
 * only, schedules the repeating alarm that AlarmReceiver handles, and starts StatusTask. Dialogs
 * are built on demand by id. A result code of 1 from a child activity reruns the update manager's
 * init task.
 */
package com.torlenor.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torlenor.api.UpdateManager;
import com.torlenor.core.ActivityHelper;
import com.torlenor.core.CrashHandler;
import com.torlenor.core.DbHelper;

public class AppStartActivity extends Activity {
	private ProgressBar progressBar = null;
	/**
	 * Holds this activity, used as the Context for the preferences lookup in startSetup.
	 */
	Context activity;
	/**
	 * Its active, paused and stopped flags are cleared when Back is pressed, before finish.
	 */
	UpdateManager updateManager;
	TextView statusText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashHandler crashHandler= CrashHandler.getInstance();
		crashHandler.init(this);
		this.setContentView(R.layout.welcome);
		ActivityHelper.register(this);
		activity=this;
		statusText = (TextView) findViewById(R.id.appstart_text);
		progressBar = (ProgressBar) findViewById(R.id.downloadBar);
		statusText.setText(R.string.appstart_initing);
		DbHelper dbHelper = new DbHelper(AppStartActivity.this);
		dbHelper.close();
			updateManager=new UpdateManager(AppStartActivity.this, statusText, progressBar);
			statusText.setText(R.string.reading_update);
			Log.d("debug", "已经允许过使用流量");
			startSetup();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 1 is the exit confirmation that menu item 2 opens, id 2 is the update prompt and id
		// 11 asks for consent to use mobile data. Any other id returns null, so showDialog shows
		// nothing.
		switch (id) {
		case 1:
			return new AlertDialog.Builder(AppStartActivity.this).setTitle(
					"确定退出程序？").setPositiveButton("确定",
					new ExitDialogListener(AppStartActivity.this)).setNegativeButton("取消",new DismissDialogListener2(AppStartActivity.this)).create();
		case 2:
			return new AlertDialog.Builder(AppStartActivity.this).setTitle(
					R.string.checked_newapk).setIcon(R.drawable.icon).setMessage(
					R.string.upload_ask).setPositiveButton(
					"更新", new AppStartDownloadClickListener(AppStartActivity.this))
					.setNegativeButton("取消",
							new AppStartUpdateCancelListener(AppStartActivity.this)).create();
		case 11:
			return new AlertDialog.Builder(AppStartActivity.this)
					.setTitle("提示").setMessage(R.string.flux_ask)
					.setPositiveButton(
							"同意", new FluxAllowDialogListener(AppStartActivity.this))
					.setNegativeButton("不同意",new NetworkDialogListener(AppStartActivity.this)).create();
		}
		return null;
	}
	
	public void startSetup(){
		SharedPreferences settings;
		boolean isaddshortcut;
		
		// RegStartHandler uses the same "share" preferences file for its "needsearch" flag.
		settings = activity.getSharedPreferences("share", Context.MODE_PRIVATE);
		isaddshortcut=settings.getBoolean("isaddshortcut", false);
    	// The flag is committed before the shortcut is sent, but the decision below uses the value
    	// read earlier, so the first run still creates the shortcut and later runs skip it.
    	if(!isaddshortcut){
    		Log.d("debug", "第一次运行时创建快捷方式");
		    SharedPreferences.Editor e=settings.edit();
		    e.putBoolean("isaddshortcut", true);
		    e.commit();
    	}
		else Log.d("debug", "不是第一次运行");
        if(!isaddshortcut) createShortcut();
		
		AlarmManager am;
		Intent intent;
		PendingIntent sender;
		
		am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		intent = new Intent("android.alarm.torlenor.action");
		// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this action. Each launch
		// therefore reschedules the single alarm rather than adding another.
		sender = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		// A trigger time of 0 on the elapsed-since-boot clock is already past, so the alarm fires
		// at once and then repeats.
		long firstime = 0;

		// 1000 × 60 × 10 = 600000 ms, which is a ten-minute repeat interval.
		int time = 1000 * 60 * 10;

		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, time,
				sender);

		new StatusTask(this).execute2(null);
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		Log.d("System.out", "AppStartActivity.onActivityResult...resultCode="+resultCode);
		// Only result code 1 is acted on; every other code is ignored.
		switch(resultCode){
		case 1:
			statusText.setText(R.string.appstart_initing);
			updateManager.getInitTask().execute2(null);
			break;
		default:
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item 1 has no handler; only item 2 (exit) opens a dialog.
		menu.add(0, 1, 1, "返回");
		menu.add(0, 2, 2, "退出");
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 2) {
			showDialog(1);
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event counts, not auto-repeats. Clearing active matters because
		// RegStartHandler checks it before starting RegStartActivity and finishing the activity,
		// so a step that completes after this screen closes does not open the next screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			updateManager.active=false;
			updateManager.paused=false;
			updateManager.stopped=false;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void createShortcut() {

		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));  
        
        // Asks the launcher not to add a second shortcut with the same name.
        shortcut.putExtra("duplicate", false);  
  
        Parcelable icon = Intent.ShortcutIconResource.fromContext(this,  
                R.drawable.icon);  
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);  
  
        // A MAIN/LAUNCHER intent aimed at this activity makes the shortcut start the app the same
        // way as its launcher icon.
        Intent intent = new Intent(Intent.ACTION_MAIN);  
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);  
        intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);  
        intent.addCategory(Intent.CATEGORY_LAUNCHER);  
        intent.setClass(this, AppStartActivity.class);  
        System.out.println("开始创建快捷方式");  
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);  
        sendBroadcast(shortcut);
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}
}
