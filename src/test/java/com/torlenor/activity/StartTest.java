package com.torlenor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.StubServer;

/** The start: the launcher's welcome screen, then the recognition start page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherShowsWelcomeThenOpensRecognitionStart() {
		TestSupport.start();
		StubServer.setVersionCode(1);
		ActivityController<AppStartActivity> start = Robolectric.buildActivity(AppStartActivity.class).setup();
		AppStartActivity welcome = start.get();
		System.out.println("[AppStartActivity] " + TestSupport.texts(welcome));
		assertEquals(welcome.getString(R.string.reading_update),
				((TextView) welcome.findViewById(R.id.appstart_text)).getText().toString());

		TestSupport.waitUntil(() -> welcome.isFinishing());
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(RegStartActivity.class.getName(), next.getComponent().getClassName());
		RegStartActivity regStart = Robolectric.buildActivity(RegStartActivity.class, next).setup().get();
		System.out.println("[RegStartActivity] " + TestSupport.texts(regStart));
	}
}
