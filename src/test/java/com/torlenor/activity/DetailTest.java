/*
 * Robolectric tests that drive the product detail screens against StubServer. They cover the
 * detail group with its gallery, shop rows and photo links, and the in-app browser's history
 * buttons and back key. They also cover building the share card from a user photo, the error and
 * late-cover branches, the shop list, and the paged ReceiveActivity list. Each test calls
 * TestSupport.start first, opens screens by intent, and waits with TestSupport.waitUntil for
 * background loads before it checks shown texts, started intents and toasts.
 */
package com.torlenor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torlenor.ui.DetialGallery;
import com.torlenor.util.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import server.StubServer;

/** Product detail, its shops and reviews, and the web page. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	/** A user photo of the given size on the storage. */
	static String photo(int w, int h) throws Exception {
		// Writes a black JPEG of the requested size under the storage root. The size in the file
		// name keeps photos of different sizes from overwriting each other.
		return TestSupport.jpeg(w, h, Color.BLACK, new File(Environment.getExternalStorageDirectory(), "me_" + w + "x" + h + ".jpg")).getPath();
	}

	static Intent next() {
		// Takes the next intent the application recorded as started, or null when none is left, so
		// each call checks exactly one launch.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static void down(View v) {
		// A lone ACTION_DOWN at 0,0 with no UP, used where the tests check what a press does
		// before any release.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	/** Opens the detail group as the list screens do. */
	static DetailActivityGroup open(String id, String logo) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), DetailActivityGroup.class)
				.putExtra("product_id", id).putExtra("Logo", logo).putExtra("Title", "识别结果:");
		DetailActivityGroup group = Robolectric.buildActivity(DetailActivityGroup.class, in).setup().get();
		// The child activity may not exist yet when setup returns, so the test waits until the
		// local activity manager lists it.
		TestSupport.waitUntil(() -> group.getLocalActivityManager().getActivity("DetailActivity") != null);
		return group;
	}

	/** The DetailActivity whose window the group shows. */
	static DetailActivity detail(DetailActivityGroup group) {
		return (DetailActivity) group.getLocalActivityManager().getActivity("DetailActivity");
	}

	static void backKey(WebBrowserActivity web) {
		// Both halves of a key press are sent, so handling on either key down or key up is
		// exercised.
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	static View row(DetailActivity d, int i, int id) {
		// Child i of the shops layout is one shop row, and id picks a view inside it.
		return ((LinearLayout) d.findViewById(R.id.detail_shops_layout)).getChildAt(i).findViewById(id);
	}

	@Test
	public void detailGroupShowsProductShopsAndPhotos() throws Exception {
		TestSupport.start();
		String me = photo(300, 400);
		DetailActivityGroup group = open("W005", me);
		// the progress shows while the detail loads
		assertEquals("下载数据中,请稍候...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		DetailActivity d = detail(group);
		// The gallery holds the cover plus three photos.
		TestSupport.waitUntil(() -> d.galleryAdapter.getCount() == 4);
		// the cover's worker step leaves the gallery's list to the main thread
		new CoverImageTask(d, d.logoUrl).doInBackground();
		// The count is still 4 after running the worker step directly, so that step does not add
		// to the adapter itself.
		assertEquals(4, d.galleryAdapter.getCount());
		String shown = TestSupport.texts(group);
		System.out.println("[DetailActivityGroup W005] " + shown);
		// texts joins the visible texts with " | ". The expected string fixes the layout order:
		// title, then three shop rows with price and two buttons each, then the attribute table.
		assertEquals("识别结果:雪纺毛衣 2012新款5号 | 144.00 | 去购买 | PK模特 | 174.00 | 去购买 | PK模特 | 204.00 | 去购买 | PK模特 | "
				+ "国家: | 中国 | 省份: | 广东 | 城市: | 广州 | 类型: | womancloth | 雪纺毛衣 2012新款5号 |", shown);
		// the cover and photos 1..3 each open their own big photo
		String[] big = { "green_big.jpg", "green_big.jpg", "red_big.jpg", "blue_big.jpg" };
		String url = "http://www.service.example/images/3/";
		DetialGallery gallery = d.findViewById(R.id.detail_gallery);
		// Each position maps to the size-3 address of its own big image; positions 0 and 1 expect
		// the same file.
		for (int k = 0; k < 4; k++) {
			gallery.performItemClick(null, k, k);
			Intent show = next();
			assertEquals(ShowImageActivity.class.getName(), show.getComponent().getClassName());
			assertEquals(url + big[k], show.getStringExtra("filename"));
		}
		// The source button opens the user's own photo by its path.
		group.findViewById(R.id.reg_source).performClick();
		assertEquals(me, next().getStringExtra("filename"));
		group.findViewById(R.id.detail_goback).performClick();
		// goback finishes the whole group and not only the child.
		assertTrue(group.isFinishing());
	}

	@Test
	public void shopRowOpensBrowserThatWalksHistory() throws Exception {
		TestSupport.start();
		DetailActivity d = detail(open("W001", null));
		// the pressed row's button lights, not the last row's
		down(row(d, 0, R.id.shop_name));
		assertEquals(R.drawable.face_reco_btn_press + " " + R.drawable.face_reco_btn,
				TestSupport.res(row(d, 0, R.id.shop_name)) + " " + TestSupport.res(row(d, 1, R.id.shop_name)));
		// The press alone starts the browser intent; no up event is sent.
		Intent link = next();
		assertEquals("http://shop.example/item/10", link.getStringExtra("url"));
		WebBrowserActivity web = Robolectric.buildActivity(WebBrowserActivity.class, link).setup().get();
		ShadowWebView page = shadowOf(web.webView);
		assertEquals("http://shop.example/item/10", page.getLastLoadedUrl());
		// History is built by hand with pushEntryToHistory. With a single entry, back can only
		// show its first-page toast.
		page.pushEntryToHistory("http://shop.example/item/10");
		web.findViewById(R.id.btnBack).performClick();
		assertEquals("已经是第一页了~", ShadowToast.getTextOfLatestToast());
		page.pushEntryToHistory("http://shop.example/item/10/more"); // a link followed in the page
		// With two entries and the current index on the last one, forward has nowhere to go.
		web.findViewById(R.id.btnForward).performClick();
		assertEquals("已经是最后一页了~", ShadowToast.getTextOfLatestToast());
		web.findViewById(R.id.btnBack).performClick();
		// getOriginalUrl follows the history index, so it shows where back and forward landed.
		assertEquals("http://shop.example/item/10", web.webView.getOriginalUrl());
		web.findViewById(R.id.btnForward).performClick();
		assertEquals("http://shop.example/item/10/more", web.webView.getOriginalUrl());
		web.findViewById(R.id.btnReload).performClick();
		assertEquals("开始刷新~", ShadowToast.getTextOfLatestToast());
		// Reload both shows a toast and reaches the WebView exactly once.
		assertEquals(1, page.getReloadInvocations());
		// the back key goes back a page, then closes
		backKey(web);
		assertEquals("http://shop.example/item/10", web.webView.getOriginalUrl());
		// The first back key only moves in history and keeps the activity open.
		assertFalse(web.isFinishing());
		backKey(web);
		assertTrue(web.isFinishing());
		// A fresh browser checks that the title bar's goback button closes it directly.
		WebBrowserActivity other = Robolectric.buildActivity(WebBrowserActivity.class, link).setup().get();
		other.findViewById(R.id.mysc_goback).performClick();
		assertTrue(other.isFinishing());
	}

	@Test
	public void shareWithPhotoSavesComparisonCard() throws Exception {
		TestSupport.start();
		DetailActivity d = detail(open("W003", photo(1200, 900)));
		// Share needs the decoded photo, which loads in the background.
		TestSupport.waitUntil(() -> d.bitmap != null);
		TestSupport.touch(row(d, 0, R.id.detail_bt_fx));
		String card = next().getStringExtra("filename");
		System.out.println("[share card] " + card);
		// The card is named from filePrefix, a 32-digit lowercase hex digest of the kind md5
		// produces, and .jpg.
		assertTrue(card, card.matches(AppConfig.filePrefix + "[0-9a-f]{32}\\.jpg"));
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(card, size);
		// Only the bounds are decoded, so the check reads the card's size without loading its
		// pixels.
		assertEquals(640 + "x" + 812, size.outWidth + "x" + size.outHeight);
	}

	@Test
	public void detailBranches() throws Exception {
		TestSupport.start();
		// an unknown product: the detail toasts and closes
		DetailActivity gone = detail(open("X999", null));
		assertEquals("网络不通,请稍候重试！", ShadowToast.getTextOfLatestToast());
		assertTrue(gone.isFinishing());
		// without a photo, share does nothing before the cover has loaded, then shares the cover
		List<Runnable> held = new ArrayList<Runnable>();
		// Queued AsyncTasks are held instead of run, so the cover load stays pending and the share
		// tap finds no bitmap.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		DetailActivity d = detail(open("C001", null));
		assertEquals("分享", ((TextView) row(d, 0, R.id.text_share)).getText().toString());
		TestSupport.touch(row(d, 0, R.id.detail_bt_fx));
		// No intent is started: share is ignored while bitmap is null.
		assertNull(next());
		// Immediate execution is restored before the held task is released, so any task it starts
		// also runs.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		held.get(0).run();
		// The wait shows that the released task was the one that sets bitmap.
		TestSupport.waitUntil(() -> d.bitmap != null);
		// This time a press on row 0 shares, and row 1's button stays unpressed.
		down(row(d, 0, R.id.detail_bt_fx));
		assertEquals(R.drawable.face_reco_btn_press + " " + R.drawable.face_reco_btn,
				TestSupport.res(row(d, 0, R.id.detail_bt_fx)) + " " + TestSupport.res(row(d, 1, R.id.detail_bt_fx)));
		Intent share = next();
		assertEquals(BlogActivity.class.getName(), share.getComponent().getClassName());
		// Without a user photo the shared picture is the cover, written to a file first.
		assertTrue(new File(share.getStringExtra("picPath")).isFile());
	}

	@Test
	public void shopListShowsShopsAndOpensThem() {
		TestSupport.start();
		Intent in = new Intent().putExtra("product_id", "W002");
		ShopActivity shops = Robolectric.buildActivity(ShopActivity.class, in).setup().get();
		// adapter is set once the shop list arrives.
		TestSupport.waitUntil(() -> shops.adapter != null);
		String shown = TestSupport.texts(shops);
		System.out.println("[ShopActivity W002] " + shown);
		// Only the start is fixed: a counter line, then rows of price, shop name and share.
		assertTrue(shown, shown.startsWith("3家 | 93.00 | 京东 服饰自营 | 分享 | 123.00 | 凡客诚品 | 分享 | 153.00 | 唯品会 特卖 |"));
		ListView list = shops.listView;
		// a tap on the row's 去购买 opens the shop
		View buy = list.getChildAt(0).findViewById(R.id.shop_name);
		// Real down and up events at the button's corner are dispatched through the ListView, so
		// its own touch handling routes them to the row's child.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, buy.getLeft() + 1, buy.getTop() + 1, 0));
		// Lets posted click handling run before the intent is read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Intent view = next();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// This list opens the shop with ACTION_VIEW outside the app, unlike the detail rows, which
		// use the in-app browser.
		assertEquals("http://www.mall.example/p/20.html", view.getDataString());
		// Child 3 is the footer after the three shops; with every shop already shown, it shows the
		// last-page toast.
		list.getChildAt(3).performClick();
		assertEquals("已经到最后一页", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reviewsShowPagesAndLineBreaks() {
		TestSupport.start();
		ReceiveActivity reviews = Robolectric.buildActivity(ReceiveActivity.class,
				new Intent().putExtra("product_id", "W003")).setup().get();
		TestSupport.waitUntil(() -> reviews.receiveAdapter != null);
		String shown = TestSupport.texts(reviews);
		System.out.println("[ReceiveActivity W003] " + shown);
		// Line breaks inside entry text arrive in the view as newline characters.
		assertTrue(shown, shown.startsWith("21条 | 小燕子0 | 2013-06-01 09:00 | 质量不错，穿着舒服。 | 阿强1 | 2013-06-02 09:01 | 颜色和图片一样。\n尺码偏小"));
		assertTrue(shown, shown.contains("物流很快\n面料有点薄。") && shown.contains("第二次购买了！\n推荐。"));
		// 21 entries at 20 per page give 20 rows on page 1.
		assertEquals(20, reviews.receiveAdapter.getCount());
		ListView list = reviews.receiveListView;
		// Position 20 is the footer after the 20 rows; clicking it loads page 2 with the one
		// remaining entry.
		list.getAdapter().getView(20, null, list).performClick();
		TestSupport.waitUntil(() -> reviews.receiveAdapter.getCount() == 1);
		assertTrue(TestSupport.texts(reviews).startsWith("21条 | momo20 |"));
		// page 2 is the last: the footer says so
		list.getAdapter().getView(1, null, list).performClick();
		assertEquals("已经到最后一页", ShadowToast.getTextOfLatestToast());
		// One request per page: clicking the footer on the last page does not query the server
		// again.
		assertEquals(2, StubServer.requests().size());
	}
}
