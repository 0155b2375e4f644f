/*
 * Singleton that init installs as the default uncaught exception handler. On a crash it appends
 * the stack trace to a timestamped log in the app's files directory, then passes the exception to
 * the handler that was installed before it.
 */
package com.torlenor.core;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常处理：把异常写入 files/crash-<时间>.log，再交给原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/** 安装为默认的未捕获异常处理器（重复调用只更新 Context） */
	public synchronized void init(Context context) {
		// The application context is kept when available, so the handler does not hold on to an
		// activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// This check stops a second init from saving this handler as the previous one, which would
		// make uncaughtException call itself endlessly.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// Timestamps have one-second resolution, so two crashes in the same second append to
			// the same file.
			String time = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
			File file = new File(context.getFilesDir(), "crash-" + time + ".log");
			PrintWriter writer = new PrintWriter(new FileOutputStream(file, true));
			try {
				writer.println(time + " thread " + thread.getName());
				ex.printStackTrace(writer);
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			// A failure while writing the log is only logged, so the exception is still passed on
			// below.
			Log.e("CrashHandler", "writing the crash log failed", e);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			Log.e("CrashHandler", "uncaught exception in " + thread.getName(), ex);
		}
	}
}
