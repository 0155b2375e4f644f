/*
 * Shared helpers for the Robolectric tests, and start should run at the beginning of each test,
 * before any activity is built. start resets StubServer and the shadow settings every test depends
 * on. waitUntil bridges the app's worker threads and Robolectric's paused main looper by idling
 * the looper in a polling loop. The other helpers build inputs (a JPEG, a tap) or read screens
 * (resource ids, visible texts).
 */
package com.torlenor.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;

/** What every test of the app needs: the server stand-in, mounted storage, and a way to wait. */
public final class TestSupport {
	private TestSupport() {
	}

	/** Starts the server stand-in (the app's hosts reach it through the JVM proxy) with mounted storage. */
	public static StubServer start() {
		StubServer server = StubServer.start();
		StubServer.reset();
		// Mounted storage is set each time because DownloadActivity finishes at once on unmounted
		// storage; StartUpTest unmounts it, and this undoes that change.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// LocalActivityManager asks the package manager for the SDK sandbox, which Robolectric lacks.
		ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS",
				new com.android.sdksandbox.flags.CustomFeatureFlags((name, value) -> false));
		return server;
	}

	/** Runs the main looper until the condition holds; the app's workers run on their own threads. */
	public static void waitUntil(BooleanSupplier condition) {
		// A 20-second limit. Each pass idles, tests, then sleeps 20 ms, so the condition is
		// checked at most about 1000 times before fail.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Idling first lets callbacks that workers posted to the main looper run; the
			// condition usually depends on them.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and keeps polling; the loop still ends at the
				// deadline.
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out");
	}

	/** A one-colour JPEG picture of w x h written to f. */
	public static File jpeg(int w, int h, int color, File f) throws IOException {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		// Parent folders are made first so the FileOutputStream can open a file in a folder that
		// did not exist yet.
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/** A finger down and up on the view. */
	public static void touch(View v) {
		// Both events sit at (5, 5) in the view's coordinates, with down time and event time 0.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
	}

	/** The resource an image view's picture, or another view's background, was made from. */
	public static int res(View v) {
		// An image view reports its drawable's source resource; any other view reports its
		// background's.
		return shadowOf(v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground()).getCreatedFromResId();
	}

	/** The texts a screen shows, in layout order. */
	public static String texts(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		// Each text is followed by " | ", so trim drops only the last trailing space, giving for
		// example "A | B |".
		return out.toString().trim();
	}

	private static void collect(View view, StringBuilder out) {
		// A hidden or gone group is skipped with all its children, even visible ones.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out; buttons and edit fields count because they extend TextView.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
