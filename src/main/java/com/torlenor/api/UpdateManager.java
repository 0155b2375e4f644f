/*
 * Holds the startup screen's state and the steps it runs. prepare creates the image and temp
 * directories, getStatus compares the server's version code with the installed one, and
 * getInitTask returns a RegStartHandler built with this manager. The public flags and fields are
 * state shared with whatever code holds the manager.
 */
package com.torlenor.api;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torlenor.bean.APKBean;
import com.torlenor.core.AsyncWorker;
import com.torlenor.util.AppConfig;
import com.torlenor.util.FileUtils;

import java.util.List;

/**
 * 程序启动：检查新版本，准备程序目录，然后由 RegStartHandler 进入识别首页
 */
public class UpdateManager {
	public Activity activity;
	public boolean active = true; // 启动页仍在运行
	public boolean paused = false;
	public boolean stopped = false;
	public Message message;
	public List<String> nameList;
	public APKBean apkBean; // 检查到的新版本
	TextView statusText; // 启动页状态文字
	ProgressBar progressBar; // 启动页进度条

	public UpdateManager(Activity activity, TextView statusText, ProgressBar progressBar) {
		this.activity = activity;
		this.statusText = statusText;
		this.progressBar = progressBar;
	}

	/** 启动结束前的准备：创建程序在SD卡上的目录 */
	public void prepare() {
		String[] dirs = { AppConfig.IMAGE_PATH, AppConfig.TEMP_PATH };
		for (String dir : dirs) {
			// A directory is only created when missing; a failure is logged and startup goes on.
			if (!FileUtils.fileExists(dir) && !FileUtils.createDir(dir)) {
				Log.w("System.out", "UpdateManager.prepare|cannot create " + dir);
			}
		}
	}

	/** 1：服务器上有比本程序新的版本（保存在 apkBean 中）；0：没有 */
	public int getStatus() {
		// A null result from checkVersion counts as no update.
		APKBean bean = UpdateChecker.checkVersion(activity);
		if (bean == null) {
			return 0;
		}
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			Log.d("System.out", "UpdateManager.getStatus|server=" + bean.versionCode + ",local=" + info.versionCode);
			// Only a strictly greater server versionCode counts: server 12 against local 11
			// returns 1, equal returns 0, and apkBean keeps its earlier value.
			if (bean.versionCode > info.versionCode) {
				apkBean = bean;
				return 1;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("System.out", "UpdateManager.getStatus|NameNotFoundException", e);
		}
		return 0;
	}

	/** 结束启动、打开识别首页的任务 */
	public AsyncWorker getInitTask() {
		return new RegStartHandler(this);
	}
}
