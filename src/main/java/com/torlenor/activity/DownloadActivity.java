/*
 * Downloads a new application package and offers to install it. onCreate first checks for mounted
 * external storage. Without it, onCreate starts AppStartActivity, shows a toast and finishes; with
 * it, onCreate reads "apk_name" and "apk_url" and runs a DownloadTask built with this activity.
 * The connection, the streams, the byte counters and the running flag are shared fields, so
 * closeStreams, startDownload and the back key all act on the same download state. Dialog 1 asks
 * whether to install, and installApk hands the file to the package installer.
 */
package com.torlenor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torlenor.core.ActivityHelper;
import com.torlenor.core.AsyncWorker;
import com.torlenor.util.AppCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 下载最新版本Activity类
 * 
 */
public class DownloadActivity extends Activity {
	public TextView statusText; // 状态显示Text
	AppCache storage;
	File apkFile; // 程序安装包
	private Intent intent; // Intent对象
	Context context; // 程序上下文
	String apkUrl; // 安装包url地址
	String apkName; // 安装包名称
	ProgressBar progressBar = null;// 进度显示栏
	private boolean sdCardMounted; // SdCard是否挂载成功
	Intent appStartIntent;

	InputStream input = null;
	FileOutputStream output = null;
	HttpURLConnection connection = null;
	int downloadState = 1;
	/**
	 * Reset to zero by startDownload before each retry.
	 */
	long downloadedBytes = 0;
	long contentLength = 0; // 安装包总字节数
	int lastPercent = 0;
	Message progressMessage = null;
	/**
	 * Cleared by the back key and set again by startDownload.
	 */
	boolean running = true;
	private AsyncWorker downloader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);
		intent = getIntent();
		context = this;
		storage = new AppCache();
		statusText = (TextView) findViewById(R.id.appstart_text);
		progressBar = (ProgressBar) findViewById(R.id.downloadBar);
		appStartIntent = new Intent(this, AppStartActivity.class);
		sdCardMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (!sdCardMounted) {
			startActivityForResult(appStartIntent, 1);
			Toast.makeText(context, R.string.download_nosdcard, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// Both values are stored in fields before the task is created, and the task itself is
			// run with no parameter map.
			apkName = intent.getStringExtra("apk_name");
			apkUrl = intent.getStringExtra("apk_url");
			initDownloader();
			downloader.execute2(null);
		}
	}

	/**
	 * 初始化下载器
	 */
	private void initDownloader() {
		downloader = new DownloadTask(this);
	}

	/**
	 * 重新下载（重试）
	 */
	void startDownload() {
		// Resets the counters and the running flag, then builds a fresh DownloadTask rather than
		// running the previous one again.
		downloadedBytes = 0;
		lastPercent = 0;
		running = true;
		initDownloader();
		downloader.execute2(null);
	}

	/**
	 * 关闭IO流和网络连接
	 */
	final void closeStreams() {
		// Drops the connection before closing the streams. A stream whose close fails is set to
		// null, while a stream that closes normally keeps its reference.
		if (connection != null) {
			connection.disconnect();
		}
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				input = null;
				e.printStackTrace();
			}
		}
		if (output != null) {
			try {
				output.close();
			} catch (IOException e) {
				output = null;
				e.printStackTrace();
			}
		}
	}

	/**
	 * 安装更新
	 */
	public void installApk() {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		// apkFile must already point at the downloaded file; the package-archive MIME type routes
		// the view request to the installer.
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		startActivity(intent);
		ActivityHelper.register(context);
		finish();
	}

	/**
	 * 创建新的Dialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = null;
		Dialog dialog = null;
		switch (id) {
		case 1:
			// When the activity is finishing, no dialog is built and null is returned.
			if (!isFinishing()) {
				builder = new AlertDialog.Builder(this).setTitle(R.string.download_finish).setIcon(R.drawable.icon).setMessage(R.string.setup_ask)
						.setPositiveButton("安装", new InstallClickListener(this)).setNegativeButton("取消", new CancelDialogListener(this));
				dialog = builder.create();
			}
			break;
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press counts, not auto-repeat events. It closes the streams, stops the
		// download and sets result 1 with the app-start Intent, then the default back handling
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			closeStreams();
			running = false;
			setResult(1, appStartIntent);
		}
		return super.onKeyDown(keyCode, event);
	}

	// 处理屏幕切换
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
