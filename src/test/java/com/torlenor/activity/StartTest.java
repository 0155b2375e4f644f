/*
 * Drives the launcher screen with StubServer offering the app's own version, so no update dialog
 * appears. The welcome screen shows its reading-update text, finishes by itself and starts
 * RegStartActivity. Along the way it broadcasts one install-shortcut intent, schedules a repeating
 * alarm and sets needsearch in the share preferences. A second launch must not broadcast a second
 * shortcut.
 */
package com.torlenor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import server.StubServer;

/** The start: the launcher's welcome screen, then the recognition start page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherShowsWelcomeThenOpensRecognitionStart() {
		TestSupport.start();
		// Version 1 equals the app's own, so start-up has nothing to offer and moves on without a
		// dialog; StartUpTest keeps the offer of 2 that TestSupport.start leaves.
		StubServer.setVersionCode(1);
		AppStartActivity welcome = Robolectric.buildActivity(AppStartActivity.class).setup().get();
		System.out.println("[AppStartActivity] " + TestSupport.texts(welcome));
		assertEquals(welcome.getString(R.string.reading_update),
				((TextView) welcome.findViewById(R.id.appstart_text)).getText().toString());

		// The welcome screen finishes on its own once its background work is done; waitUntil idles
		// the main looper so the results those workers post are handled.
		TestSupport.waitUntil(() -> welcome.isFinishing());
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(RegStartActivity.class.getName(), next.getComponent().getClassName());
		RegStartActivity regStart = Robolectric.buildActivity(RegStartActivity.class, next).setup().get();
		System.out.println("[RegStartActivity] " + TestSupport.texts(regStart));

		// on the way: the shortcut (first run only), the repeating alarm, needsearch
		assertEquals(1, shortcuts(welcome));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(welcome.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
		assertEquals("android.alarm.torlenor.action", shadowOf(alarm.operation).getSavedIntent().getAction());
		// Ten minutes: 10 * 60 * 1000 = 600000 ms between repeats.
		assertEquals(10 * 60 * 1000, alarm.getIntervalMs());
		assertTrue(welcome.getSharedPreferences("share", Context.MODE_PRIVATE).getBoolean("needsearch", false));
		// A second launch reads the same preferences, so the shortcut count checked on the first
		// activity must still be 1.
		AppStartActivity again = Robolectric.buildActivity(AppStartActivity.class).setup().get();
		TestSupport.waitUntil(() -> again.isFinishing());
		assertEquals(1, shortcuts(welcome));
	}

	/**
	 * Counts install-shortcut broadcasts over the whole application, so it also sees any sent by a
	 * later activity in the same test.
	 */
	private static long shortcuts(AppStartActivity activity) {
		return shadowOf(activity.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
	}
}
