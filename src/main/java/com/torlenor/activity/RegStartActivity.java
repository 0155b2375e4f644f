/*
 * Start page for recognition, where the user chooses a gallery photo or a camera shot, and the
 * chosen image is handed to a save task. The touch listeners get this activity, and the camera
 * path runs through the static capturePending flag. When that flag is set, onResume starts an
 * image capture that writes to a fixed file under AppConfig.IMAGE_DIR, then clears it.
 * onActivityResult accepts request codes 13 and 14, works out imagePath from the returned URI or
 * that fixed file, shows progress dialog 14 and runs RegStartSaveImageTask.
 */
package com.torlenor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torlenor.core.AsyncWorker;
import com.torlenor.util.NetworkUtils;
import com.torlenor.util.AppConfig;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**<p>识别起始页</p>
 * 在该页面决定从哪种方式获取图片
 */
public class RegStartActivity extends Activity {
	
	Context context;
	/**
	 * Static, so it outlives any one instance; while true, the next onResume launches the camera
	 * once and resets it.
	 */
	public static boolean capturePending = false;
	boolean fromCamera;
	Bitmap bitmap;
	String imagePath;
	String filePrefix = "";
	LinearLayout menuSsView;
	LinearLayout menuPsView;
	LinearLayout menuScView;
	String flagValue = "0";
	String countValue = "0";
	LinearLayout galleryButton;
	LinearLayout cameraButton;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.reg_start);
		super.onCreate(savedInstanceState);
		context = this;
		//这两个按钮为手动上传图片
		galleryButton = (LinearLayout) findViewById(R.id.btnGallary);
		cameraButton = (LinearLayout) findViewById(R.id.btnCamera);
		
		menuSsView = (LinearLayout) findViewById(R.id.menu_ss);
		menuPsView = (LinearLayout) findViewById(R.id.menu_ps);
		menuScView = (LinearLayout) findViewById(R.id.menu_sc);
		menuSsView.setOnClickListener(new RegStartTabClickListener(this));
		menuScView.setOnTouchListener(new RegStartMyScTouchListener(this));
		
		galleryButton.setOnTouchListener(new RegStartPhotoPickTouchListener(this));
		cameraButton.setOnTouchListener(new RegStartCameraTouchListener(this));
		
		// Only warns; both pick buttons stay active without a network.
		if (!NetworkUtils.isNetworkAvailable(this)){
			Toast.makeText(this, "网络不通,识别时需要打开网络连接！",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reads the "_data" column for the URI through managedQuery. It returns null when there is no
	 * cursor or any exception is thrown, and the caller then falls back to the URI's own path.
	 */
	public String getPathFromUri(Uri uri) {
		String filePath = null;
		try {
			String[] filePathColumn = { "_data" };
			Cursor cursor = managedQuery(uri, filePathColumn, null, null, null);
			if (cursor != null) {
				int columnIndex = cursor.getColumnIndexOrThrow("_data");
				cursor.moveToFirst();
				filePath = cursor.getString(columnIndex);
			}
		} catch (RuntimeException re) {

		} catch (Exception e) {

		}
		return filePath;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 13: camera, 14: gallery
		if (!(requestCode == 13 || requestCode == 14)) {
			return;
		}
		if (resultCode != Activity.RESULT_OK) { // 当用户没有选择图片
			return;
		}

		// Code 14 marks a gallery pick and 13 a camera shot; fromCamera decides whether the fixed
		// capture path may be used below.
		if (requestCode == 14) {
			fromCamera = false;
		} else {
			fromCamera = true;
		}

		// 判断SD卡是否存在
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(context, R.string.SDCARD_MEDIA_UNMOUNTED,
					Toast.LENGTH_LONG).show();
			return;
		}

		if (data != null) {// 获取到的是URI
			Uri sourceUri = data.getData();
			if (sourceUri != null) {
				imagePath = getPathFromUri(sourceUri);
				if (imagePath == null) {
					imagePath = sourceUri.getPath();
				}
			}
		}

		// The camera may return no URI after writing to EXTRA_OUTPUT, so the fixed path set in
		// onResume is used. Because imagePath is a field, a gallery result without a URI keeps
		// whatever value it held before.
		if ((imagePath == null || "".equals(imagePath)) && fromCamera) {
			imagePath = AppConfig.IMAGE_DIR + "torlenor.jpg";
		}
		// The progress dialog is shown before the task starts. The map is empty, and the task
		// receives only this activity.
		AsyncWorker saveTask = new RegStartSaveImageTask(this);
		showDialog(14);
		Map<String, String> map = new HashMap<String, String>();
		saveTask.execute2(map);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 14:
			dialog = new ProgressDialog(this);
			try {
				((ProgressDialog) dialog).setMessage("正在保存图片,请稍候...");
			} catch (Exception e) {
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw, true));
				Log.i("ProgressDialog error:", sw.toString());
			}
			break;
		}
		return dialog;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (capturePending) {
			imagePath = AppConfig.IMAGE_DIR + "torlenor.jpg";
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Asks the camera for orientation 0 and directs its output to the fixed file, so the
			// path is known even if no URI comes back.
			intent.putExtra("orientation", 0);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));
			startActivityForResult(intent, 13);
			// Cleared after launching so that returning from the camera, which calls onResume
			// again, does not start a second capture.
			capturePending = false;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
