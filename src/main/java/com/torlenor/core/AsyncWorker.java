/*
 * The constructor binds to the main looper, so an instance can be created on any thread and its
 * result still reaches handleMessage on the UI thread. Each execute2 call starts a fresh thread
 * and replaces workerThread.
 */
package com.torlenor.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

/**
 * 异步任务：doInBackground 在工作线程中执行，结果以 what = 0 的消息交给主线程的 handleMessage。
 * Subclasses may send their own progress messages (what 1, -1, 3) through the same handler.
 */
public abstract class AsyncWorker extends Handler {

	/** 正在执行的工作线程（测试可等待它结束） */
	public volatile Thread workerThread;

	public AsyncWorker() {
		super(Looper.getMainLooper());
	}

	/** 在工作线程中执行，返回值成为结果消息的 obj */
	public abstract Object doInBackground(Map<String, String> params);

	/** 启动工作线程执行 doInBackground；params 可为 null */
	@SuppressWarnings("unchecked")
	public void execute2(final Map params) {
		workerThread = new Thread("AsyncWorker") {
			@Override
			public void run() {
				// 部分 doInBackground 会弹出 Toast，需要本线程的 Looper
				if (Looper.myLooper() == null) {
					// prepare gives the thread a Looper so it can create Toasts and Handlers; the
					// loop is never run here.
					Looper.prepare();
				}
				Object result = null;
				try {
					result = doInBackground(params);
				} catch (Exception e) {
					// 失败时结果为 null，由 handleMessage 按失败处理
					Log.e("AsyncWorker", "doInBackground failed", e);
				}
				// The result message is sent even after an exception, so handleMessage must accept
				// a null obj.
				sendMessage(obtainMessage(0, result));
			}
		};
		workerThread.start();
	}
}
