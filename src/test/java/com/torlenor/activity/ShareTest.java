/*
 * Robolectric tests for sharing. ImageUtils.share, called from a ShowImageActivity, builds the
 * intent that starts BlogActivity, and each test replays that intent and taps the share screen's
 * buttons. The weibo buttons sign in with OAuth: a tap without a session shows dialog 5 and starts
 * a browser on the authorize page. The test then returns an app-scheme callback through newIntent.
 * StubServer records requests, so tests count token and post calls. Failure cases point
 * http.proxyPort at a closed port or at a local server that always refuses. The viewer's platform
 * callbacks and WXEntryActivity are covered too.
 */
package com.torlenor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.sun.net.httpserver.HttpServer;
import com.torlenor.activity.wxapi.WXEntryActivity;
import com.torlenor.core.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Sharing: the share screen BlogActivity and its ways out, the viewer's share callbacks, WeChat's entry. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * Rebuilt before every test on a fresh 320x240 picture.
	 */
	ShowImageActivity viewer;
	String picture;

	@Before
	public void openViewer() throws IOException {
		// Runs before anything touches external storage.
		TestSupport.start();
		picture = picture(320, 240);
		viewer = Robolectric.buildActivity(ShowImageActivity.class,
				new Intent().putExtra("filename", picture)).setup().get();
	}

	static String picture(int width, int height) throws IOException {
		// A black JPEG named by width, so picture(640, 480) is a different file from the default
		// one.
		return TestSupport.jpeg(width, height, Color.BLACK, new File(Environment.getExternalStorageDirectory(), "share" + width + ".jpg")).getPath();
	}

	/** The share screen as the viewer and the detail open it. */
	ActivityController<BlogActivity> share(String path) {
		// The viewer only starts the share screen; the test takes that intent and builds the
		// screen itself.
		ImageUtils.share(viewer, path, false, null);
		Intent started = shadowOf(viewer).getNextStartedActivity();
		assertEquals(BlogActivity.class.getName(), started.getComponent().getClassName());
		// Returns the controller, not the activity, so tests can deliver the sign-in callback with
		// newIntent later.
		return Robolectric.buildActivity(BlogActivity.class, started).setup();
	}

	static void click(BlogActivity blog, int id) {
		blog.findViewById(id).performClick();
	}

	/** Taps a weibo button without a session, lets the browser show the authorize page and come back signed in. */
	static Uri signIn(ActivityController<BlogActivity> c, int id, String page) {
		click(c.get(), id);
		// Dialog 5 is shown while the sign-in starts.
		assertEquals(Integer.valueOf(5), shadowOf(c.get()).getLastShownDialogId());
		return callback(c, id, page);
	}

	static Uri callback(ActivityController<BlogActivity> c, int id, String page) {
		// The browser intent comes only after the request token arrives in the background.
		TestSupport.waitUntil(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
		Intent browser = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString(), browser.getDataString().startsWith(page + "?oauth_token="));
		// The callback carries the token from the authorize page and the verifier "v" plus the
		// button id.
		return Uri.parse("torlenor://BlogActivity?oauth_token=" + browser.getData().getQueryParameter("oauth_token")
				+ "&oauth_verifier=v" + id);
	}

	static int count(String request) {
		// Matches the exact "METHOD host/path" strings that StubServer records.
		return Collections.frequency(StubServer.requests(), request);
	}

	@Test
	public void shareOpensShareScreenForPicture() {
		BlogActivity blog = share(picture).get();
		System.out.println("[BlogActivity] " + TestSupport.texts(blog));
		assertEquals("无忧衣服识别 | 分享到 | 新浪微博 | 腾讯微博 | 短信 | 其他方式 | 关闭 |", TestSupport.texts(blog));
		assertEquals(new File(picture), blog.imageFile);
		// Without a text from the caller, content is weibo_upload_content.
		assertEquals(blog.getString(R.string.weibo_upload_content), blog.content);
	}

	@Test
	public void smsOpensMessageWithTextAndCloses() {
		BlogActivity blog = share(picture).get();
		click(blog, R.id.dialog_bt_fx_sms);
		Intent sms = shadowOf(blog).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals(blog.content, sms.getStringExtra("sms_body"));
		// The screen closes as soon as the message is handed over.
		assertTrue(blog.isFinishing());
	}

	@Test
	public void otherAppsGetChooserWithTextAndPicture() {
		BlogActivity blog = share(picture).get();
		click(blog, R.id.dialog_bt_fx_other);
		Intent chooser = shadowOf(blog).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("请选择", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		// The chooser wraps an ACTION_SEND that carries both the text and the picture stream.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(blog.content, send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.fromFile(new File(picture)), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void sinaSignsInThenPosts() throws IOException {
		ActivityController<BlogActivity> c = share(picture);
		click(c.get(), R.id.dialog_bt_fx_sina);
		assertEquals(Integer.valueOf(5), shadowOf(c.get()).getLastShownDialogId());
		// While the sign-in is pending, a second tap shows dialog 3 instead of starting another
		// sign-in.
		click(c.get(), R.id.dialog_bt_fx_sina); // a second tap while signing in
		assertEquals(Integer.valueOf(3), shadowOf(c.get()).getLastShownDialogId());
		Uri callback = callback(c, R.id.dialog_bt_fx_sina, "http://api.t.sina.com.cn/oauth/authorize");
		// The callback is delivered only once the pending flag has dropped.
		TestSupport.waitUntil(() -> !c.get().sinaShared);
		c.newIntent(new Intent(Intent.ACTION_VIEW, callback));
		TestSupport.waitUntil(() -> c.get().isFinishing());
		assertEquals(1, count("POST api.t.sina.com.cn/oauth/request_token"));
		assertEquals(1, count("POST api.t.sina.com.cn/statuses/update.json"));
		// the kept session posts straight away the next time
		BlogActivity again = share(picture(640, 480)).get();
		click(again, R.id.dialog_bt_fx_sina);
		assertEquals(Integer.valueOf(3), shadowOf(again).getLastShownDialogId());
		TestSupport.waitUntil(() -> again.isFinishing());
		assertEquals(2, count("POST api.t.sina.com.cn/statuses/update.json"));
		assertEquals(1, count("POST api.t.sina.com.cn/oauth/request_token"));
		// One toast for each post, and neither one is fx_fail.
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(ShadowToast.showedToast(again.getString(R.string.fx_fail)));
	}

	@Test
	public void tencentSignsInThenPostsPicture() {
		ActivityController<BlogActivity> c = share(picture);
		Uri callback = signIn(c, R.id.dialog_bt_fx_tencent, "http://open.t.qq.com/cgi-bin/authorize");
		TestSupport.waitUntil(() -> !c.get().tencentShared);
		c.newIntent(new Intent(Intent.ACTION_VIEW, callback));
		// A picture makes Tencent post to add_pic.
		TestSupport.waitUntil(() -> count("POST open.t.qq.com/api/t/add_pic") == 1 && !c.get().tencentShared);
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
		// without a picture, the text alone
		BlogActivity text = share(null).get();
		click(text, R.id.dialog_bt_fx_tencent);
		TestSupport.waitUntil(() -> count("POST open.t.qq.com/api/t/add") == 1 && !text.tencentShared);
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, count("GET open.t.qq.com/cgi-bin/request_token"));
	}

	@Test
	public void closeFinishesWithoutSharing() {
		BlogActivity blog = share(picture).get();
		click(blog, R.id.dialog_bt_cancel);
		assertTrue(blog.isFinishing());
		assertNull(shadowOf(blog).getNextStartedActivity());
	}

	@Test
	public void platformCallbacksToastOutcome() throws InterruptedException {
		Platform sina = new Platform("SinaWeibo");
		String[] expected = { "SinaWeibo 分享成功", "SinaWeibo 分享失败", "SinaWeibo 分享取消" };
		// Each callback runs on its own thread, which is joined. The toast is shown later on the
		// main thread, so the loop waits for it.
		Runnable[] calls = { () -> viewer.onComplete(sina, 9, new HashMap<String, Object>()),
				() -> viewer.onError(sina, 9, new IOException("refused")), () -> viewer.onCancel(sina, 9) };
		for (int i = 0; i < calls.length; i++) {
			Thread platform = new Thread(calls[i]); // the platform answers on its own thread
			platform.start();
			platform.join();
			String text = expected[i];
			TestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	@Test
	public void wechatShowsAppExtendMessageOnly() {
		Robolectric.buildActivity(WXEntryActivity.class, new Intent()
				.putExtra(WechatHandlerActivity.EXTRA_COMMAND_TYPE, WechatHandlerActivity.COMMAND_SHOWMESSAGE_FROM_WX)
				.putExtra(WechatHandlerActivity.EXTRA_EXT_INFO, "来自微信的衣服")).setup();
		// Only a show-message command with extra info shows a toast.
		assertEquals("来自微信的衣服", ShadowToast.getTextOfLatestToast());
		Robolectric.buildActivity(WXEntryActivity.class, new Intent()
				.putExtra(WechatHandlerActivity.EXTRA_COMMAND_TYPE, WechatHandlerActivity.COMMAND_SHOWMESSAGE_FROM_WX)).setup();
		Robolectric.buildActivity(WXEntryActivity.class, new Intent()
				.putExtra(WechatHandlerActivity.EXTRA_COMMAND_TYPE, WechatHandlerActivity.COMMAND_GETMESSAGE_FROM_WX)
				.putExtra(WechatHandlerActivity.EXTRA_EXT_INFO, "不显示")).setup();
		// A missing info or a get-message command shows nothing, so there is one toast in all.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void smsWithoutTextAndOtherAppsWithoutPicture() {
		BlogActivity blog = share(null).get();
		click(blog, R.id.dialog_bt_fx_other);
		Intent send = shadowOf(blog).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// Without a picture the send intent is plain text with no stream.
		assertEquals("text/plain", send.getType());
		assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
		blog.content = ""; // no caller of ImageUtils.share can get here: BlogActivity puts weibo_upload_content in
		click(blog, R.id.dialog_bt_fx_sms);
		assertEquals("转发失败,内容为空！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(blog).getNextStartedActivity());
		// The screen closes even though nothing was sent.
		assertTrue(blog.isFinishing());
	}

	@Test
	public void weiboFailures() throws IOException {
		// a callback without a token
		ActivityController<BlogActivity> c = share(picture);
		// A callback without oauth_token fails the login.
		c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("torlenor://BlogActivity?oauth_problem=denied")));
		assertEquals(c.get().getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
		// no network: the sign-in can't start
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		BlogActivity down = share(picture).get();
		click(down, R.id.dialog_bt_fx_sina);
		TestSupport.waitUntil(() -> !down.sinaShared);
		// With no network the sign-in can't start: busy is shown and the screen stays open.
		assertEquals(down.getString(R.string.busy), ShadowToast.getTextOfLatestToast());
		assertFalse(down.isFinishing());
		// the weibo servers refuse: a reply with neither token nor id, count 1
		HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		refusing.createContext("/", ex -> {
			byte[] body = "{\"ret\":1,\"msg\":\"refused\",\"count\":1}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		refusing.start();
		System.setProperty("http.proxyPort", String.valueOf(refusing.getAddress().getPort()));
		BlogActivity blog = c.get();
		// This reuses the first screen, whose sign-in failed.
		click(blog, R.id.dialog_bt_fx_tencent);
		TestSupport.waitUntil(() -> !blog.tencentShared);
		assertTrue(ShadowToast.showedToast(blog.getString(R.string.appkey_fail)));
		click(blog, R.id.dialog_bt_fx_sina);
		TestSupport.waitUntil(() -> blog.isFinishing());
		// Sina closes the screen on this failure.
		assertEquals(blog.getString(R.string.con_fail), ShadowToast.getTextOfLatestToast());
		// signed in, then the post is refused: Tencent keeps the screen, Sina closes it
		String[] pages = { "http://open.t.qq.com/cgi-bin/authorize", "http://api.t.sina.com.cn/oauth/authorize" };
		int[] buttons = { R.id.dialog_bt_fx_tencent, R.id.dialog_bt_fx_sina };
		for (int i = 0; i < 2; i++) {
			// Restoring the stub lets the sign-in itself succeed.
			StubServer.start();
			ActivityController<BlogActivity> s = share(picture);
			Uri callback = signIn(s, buttons[i], pages[i]);
			TestSupport.waitUntil(() -> !s.get().sinaShared && !s.get().tencentShared);
			// Only now does the proxy move to the refusing server, so only the post is refused.
			System.setProperty("http.proxyPort", String.valueOf(refusing.getAddress().getPort()));
			ShadowToast.reset();
			s.newIntent(new Intent(Intent.ACTION_VIEW, callback));
			TestSupport.waitUntil(() -> ShadowToast.shownToastCount() > 0);
			assertEquals(s.get().getString(R.string.fx_fail), ShadowToast.getTextOfLatestToast());
			// i is 1 for Sina, the only one of the two that closes the screen.
			assertEquals(i == 1, s.get().isFinishing());
		}
		// Stops at once, with no grace period.
		refusing.stop(0);
	}
}
