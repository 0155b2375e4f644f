/*
 * Hosts the home module: three bottom tab views, with the selected tab's activity window placed
 * inside container_index. switchTab either starts a tab's activity in the LocalActivityManager
 * under an id or reuses an existing activity's window, then swaps its decor view into the
 * container. On creation, dialog 1 offers the network settings when no network is available. The
 * gallery tab is then selected by calling its listener directly.
 */
package com.torlenor.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.torlenor.core.ActivityHelper;
import com.torlenor.util.NetworkUtils;

/**
 * 首页模块：下方三个标签（首页图集、识别、我的收藏），上方 container_index 显示当前标签的界面
 */
public class CommActivityGroup extends ActivityGroup {
	Context context;
	LocalActivityManager activityManager;
	View menuIndexView;
	View menuRegView;
	View menuMyScView;
	/** 标签界面的容器 */
	ViewGroup bodyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_module);
		ActivityHelper.register(this);
		context = this;
		activityManager = getLocalActivityManager();
		bodyView = (ViewGroup) findViewById(R.id.container_index);
		menuIndexView = findViewById(R.id.menu_ss);
		menuRegView = findViewById(R.id.menu_ps);
		menuMyScView = findViewById(R.id.menu_sc);

		// The gallery listener is kept in a local variable so the same instance can show the first
		// tab below; the other two tabs react to touch events, not clicks.
		GalleryTabListener galleryTab = new GalleryTabListener(this);
		menuIndexView.setOnClickListener(galleryTab);
		menuRegView.setOnTouchListener(new RegTabTouchListener(this));
		menuMyScView.setOnTouchListener(new MyScTabTouchListener(this));

		// The network dialog does not block the default tab, which loads whatever the network
		// state is.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showDialog(1);
		}
		// 默认显示首页
		galleryTab.onClick(menuIndexView);
	}

	/**
	 * 在 container_index 中显示标签的界面：activity 为空时在 LocalActivityManager 中以 id 启动 cls
	 */
	void switchTab(Activity activity, Class<?> cls, String id) {
		Window window;
		if (activity == null) {
			// The id names the embedded activity inside the manager; only the decor view of the
			// returned window is shown.
			window = activityManager.startActivity(id, new Intent(context, cls));
		} else {
			window = activity.getWindow();
		}
		// Only one tab view is in the container at a time; clearing it first keeps the previous
		// tab's view from staying behind the new one.
		bodyView.removeAllViews();
		bodyView.addView(window.getDecorView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 1:
			// Dialog 1 opens the network settings through its positive button and closes through
			// the negative one; every other id returns null.
			return new AlertDialog.Builder(this).setTitle("提示").setMessage("网络不通,是否打开网络设置？")
					.setPositiveButton("设置", new NetworkDialogCancelListener(this))
					.setNegativeButton("取消", new DismissDialogListener(this)).create();
		}
		return null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
