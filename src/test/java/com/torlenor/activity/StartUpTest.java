/*
 * Exercises the update path of start-up against StubServer, which TestSupport.start leaves
 * offering version 2. AppStartActivity shows dialog 2, and its positive button starts
 * DownloadActivity for a result. DownloadActivity fetches the APK, shows dialog 1 and starts the
 * package installer. Downloads pass through a local relay that the tests set as the JVM http
 * proxy; the relay holds back part of the file on a latch so the test can check progress in
 * between, and each test sets the proxy back with StubServer.start. Other tests cover decline,
 * cancel, a missing file, unmounted storage, the exit menu and the back key.
 */
package com.torlenor.activity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Start-up and the update: the update dialog, the download and its failures, the exit menu, the back key. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
	/**
	 * Kept so apk() can reach StubServer on its port directly, whatever proxy is set at the time.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.start(); // offers version 2; the app is 1
	}

	/**
	 * Clicks, then idles the main looper, so the button's handler and anything it posts (a started
	 * activity, a finish) have run before the caller checks.
	 */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits until dialog id exists and is showing. The ids used here are 2 for the update offer on
	 * AppStartActivity and 1 for the install dialog on DownloadActivity or the exit dialog on
	 * AppStartActivity.
	 */
	private static AlertDialog dialog(android.app.Activity activity, int id) {
		TestSupport.waitUntil(() -> shadowOf(activity).getDialogById(id) != null && shadowOf(activity).getDialogById(id).isShowing());
		return (AlertDialog) shadowOf(activity).getDialogById(id);
	}

	/**
	 * A fresh AppStartActivity that has got as far as showing the update offer, which needs the
	 * version check to finish on its worker thread first.
	 */
	private static AppStartActivity offered() {
		AppStartActivity welcome = Robolectric.buildActivity(AppStartActivity.class).setup().get();
		dialog(welcome, 2);
		return welcome;
	}

	/** 更新: the intent that opens DownloadActivity. */
	private static Intent update(AppStartActivity welcome) {
		// The offer's positive button starts DownloadActivity for a result, hence
		// getNextStartedActivityForResult rather than getNextStartedActivity.
		click(dialog(welcome, 2), BUTTON_POSITIVE);
		return shadowOf(welcome).getNextStartedActivityForResult().intent;
	}

	@Test
	public void updateIsDownloadedAndInstalled() throws Exception {
		AppStartActivity welcome = offered();
		assertEquals(welcome.getString(R.string.upload_ask), shadowOf(dialog(welcome, 2)).getMessage().toString());
		// the version was asked over TLS, through the https proxy
		assertTrue(StubServer.requests().contains("CONNECT service.example:443"));
		Intent get = update(welcome);
		assertEquals(DownloadActivity.class.getName(), get.getComponent().getClassName());
		assertEquals("wuyou_v2.apk", get.getStringExtra("apk_name"));
		assertEquals("http://service.example/app/wuyou_v2.apk", get.getStringExtra("apk_url"));

		// a relay passes on the stand-in's APK, its second half only when the gate opens
		byte[] apk = apk(get);
		// Half goes through at once. For a 1001-byte file, half is 500 and the expected percent is
		// 500 * 100 / 1001 = 49, the truncated figure the test expects the app to show.
		int half = apk.length / 2;
		CountDownLatch gate = new CountDownLatch(1);
		HttpServer relay = relay(apk, half, true, gate);
		try {
			// Built only after relay() has repointed http.proxyPort, so the download goes through
			// the relay.
			DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, get).setup().get();
			String progress = "下载中,请稍候,已下载 " + (half * 100 / apk.length) + "%";
			// The partial percent can be caught only because the relay flushes the first half and
			// then blocks on the gate.
			TestSupport.waitUntil(() -> progress.equals(download.statusText.getText().toString()));
			System.out.println("[DownloadActivity] " + TestSupport.texts(download));
			assertEquals(half * 100 / apk.length, download.progressBar.getProgress());
			// Opening the gate lets the relay send the rest and close the exchange, so the
			// download can complete.
			gate.countDown();

			AlertDialog done = dialog(download, 1);
			assertEquals(download.getString(R.string.setup_ask), shadowOf(done).getMessage().toString());
			assertEquals(download.getString(R.string.setup_ready), download.statusText.getText().toString());
			assertEquals(View.GONE, download.progressBar.getVisibility());
			// Expected under torlenor/ on external storage, named by the apk_name extra.
			File file = new File(Environment.getExternalStorageDirectory(), "torlenor/wuyou_v2.apk");
			assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

			click(done, BUTTON_POSITIVE); // 安装
			Intent install = shadowOf(download).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals(Uri.fromFile(file), install.getData());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// Choosing install also finishes DownloadActivity.
			assertTrue(download.isFinishing());
		} finally {
			// Counted down again here so that a failed assertion does not leave the relay's
			// handler thread waiting on the gate forever.
			gate.countDown();
			relay.stop(0);
			StubServer.start(); // proxy back to the stand-in
		}
	}

	/**
	 * Passes an explicit HTTP proxy at StubServer's loopback port instead of relying on the JVM
	 * setting, so it reads from StubServer whatever http.proxyPort holds.
	 */
	private byte[] apk(Intent get) throws IOException {
		InetSocketAddress stub = new InetSocketAddress(InetAddress.getLoopbackAddress(), server.port());
		return new URL(get.getStringExtra("apk_url")).openConnection(new Proxy(Proxy.Type.HTTP, stub)).getInputStream().readAllBytes();
	}

	/** The app's proxy from now on: sends apk up to cut, the rest when the gate opens; with or without its length. */
	private static HttpServer relay(byte[] apk, int cut, boolean withLength, CountDownLatch gate) throws IOException {
		// Port 0 lets the system pick a free port, which is read back below for the proxy setting.
		HttpServer relay = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		relay.createContext("/", ex -> {
			// A length of 0 makes HttpExchange send the body chunked, so the client gets no
			// Content-Length and cannot compute a percent.
			ex.sendResponseHeaders(200, withLength ? apk.length : 0);
			ex.getResponseBody().write(apk, 0, cut);
			// Flushing pushes the first part to the client before the handler blocks, so the app
			// can show partial progress.
			ex.getResponseBody().flush();
			try {
				// Blocks this handler thread until the test opens the gate; meanwhile the app sees
				// a stalled, unfinished body.
				gate.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			ex.getResponseBody().write(apk, cut, apk.length - cut);
			// Closing ends the exchange; for a chunked reply this sends the final chunk, which
			// tells the app the body is complete.
			ex.close();
		});
		relay.start();
		// Sets the JVM-wide HTTP proxy to the relay. Every later HTTP request in the process goes
		// here, which is why callers restart StubServer in finally.
		System.setProperty("http.proxyPort", String.valueOf(relay.getAddress().getPort()));
		return relay;
	}

	@Test
	public void installIsOfferedOnceTheLastByteIsIn() throws Exception {
		// Runs twice, once with a Content-Length and once chunked, each time holding back only the
		// last 10 bytes; in neither case may the install dialog appear before those bytes arrive.
		Intent get = update(offered());
		byte[] apk = apk(get);
		for (boolean withLength : new boolean[] { true, false }) {
			CountDownLatch gate = new CountDownLatch(1);
			// The expected 99 is what truncating (n - 10) * 100 / n gives for any n of 1000 or
			// more; for example, 990 * 100 / 1000 = 99.
			HttpServer relay = relay(apk, apk.length - 10, withLength, gate);
			try {
				DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, get).setup().get();
				// 99% with bytes still to come, 0% while the length is unknown: no install yet
				String shown = "下载中,请稍候,已下载 " + (withLength ? 99 : 0) + "%";
				TestSupport.waitUntil(() -> shown.equals(download.statusText.getText().toString()));
				// Dialog 1 must not exist yet, since the body is still 10 bytes short.
				assertNull(shadowOf(download).getDialogById(1));
				gate.countDown();
				dialog(download, 1);
				// apkFile is read from the activity, so this check follows wherever the activity
				// chose to save.
				assertArrayEquals(apk, Files.readAllBytes(download.apkFile.toPath()));
			} finally {
				gate.countDown();
				relay.stop(0);
				StubServer.start();
			}
		}
	}

	/**
	 * Three ways of not updating still move on: declining the offer, cancelling the install
	 * dialog, and a download of a file StubServer does not serve. The last step checks that
	 * unmounted storage stops DownloadActivity at once.
	 */
	@Test
	public void declinedCancelledOrFailedUpdateGoesOn() {
		AppStartActivity declined = offered();
		click(dialog(declined, 2), BUTTON_NEGATIVE); // 取消
		TestSupport.waitUntil(declined::isFinishing);
		assertEquals(RegStartActivity.class.getName(), shadowOf(declined).getNextStartedActivity().getComponent().getClassName());

		// Cancelling the install dialog finishes DownloadActivity with result code 1.
		DownloadActivity cancelled = Robolectric.buildActivity(DownloadActivity.class, update(offered())).setup().get();
		click(dialog(cancelled, 1), BUTTON_NEGATIVE); // 取消
		assertTrue(cancelled.isFinishing());
		assertEquals(1, shadowOf(cancelled).getResultCode());

		AppStartActivity welcome = offered();
		// Reuses the real intent but points apk_url at a file StubServer does not serve, so the
		// download fails.
		Intent get = update(welcome).putExtra("apk_url", "http://service.example/app/wuyou_v3.apk"); // not served
		DownloadActivity failed = Robolectric.buildActivity(DownloadActivity.class, get).setup().get();
		TestSupport.waitUntil(failed::isFinishing);
		assertEquals(failed.getString(R.string.download_retry), ShadowToast.getTextOfLatestToast());
		// A failed download must leave no partial file behind; the path serves as the assertion
		// message.
		assertFalse(failed.apkFile.getPath(), failed.apkFile.exists());
		assertEquals(1, shadowOf(failed).getResultCode());
		// The result is handed back by hand through receiveResult; once it has the result, the
		// welcome screen goes on to RegStartActivity.
		shadowOf(welcome).receiveResult(get, 1, shadowOf(failed).getResultIntent());
		TestSupport.waitUntil(welcome::isFinishing);
		assertEquals(RegStartActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

		// Reuses get with storage unmounted. DownloadActivity finishes within setup and shows the
		// no-card toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		DownloadActivity nosd = Robolectric.buildActivity(DownloadActivity.class, get).setup().get();
		assertTrue(nosd.isFinishing());
		assertEquals(nosd.getString(R.string.download_nosdcard), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exitMenuFinishesAllAndBackKeyStopsStartUp() {
		// Two welcome screens are open so the check covers the exit dialog finishing every open
		// activity, not only the one whose menu was used.
		AppStartActivity other = offered();
		AppStartActivity welcome = offered();
		shadowOf(welcome).clickMenuItem(2); // 退出
		click(dialog(welcome, 1), BUTTON_POSITIVE); // 确定
		assertTrue(welcome.isFinishing());
		assertTrue(other.isFinishing());

		// Version 1 means no offer, so after the back key only start-up's own workers are left
		// running.
		StubServer.setVersionCode(1);
		// Snapshot of live threads, so the wait below can tell new AsyncWorker threads from any
		// left over by earlier tests.
		Set<Thread> earlier = Thread.getAllStackTraces().keySet();
		// Only create(), not setup(), so the back key arrives before the activity is resumed.
		AppStartActivity leaving = Robolectric.buildActivity(AppStartActivity.class).create().get();
		leaving.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(leaving.isFinishing());
		// start-up's tasks run to their end and open nothing
		TestSupport.waitUntil(() -> leaving.updateManager.nameList != null
				&& Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "AsyncWorker".equals(t.getName()) && !earlier.contains(t)));
		// A last idle runs anything the workers posted, so a late startActivity would show up in
		// the check below.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(leaving).getNextStartedActivity());
	}
}
