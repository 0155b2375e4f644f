/*
 * Robolectric tests for RegActivity, the screen that lists the products a recognition reply offers
 * for a photo. Each test saves a JPEG and its history row with photo, posts it through
 * HttpUploader to get a SearchBean, and opens the screen with both in the intent. The tests then
 * check rows, tabs, dialogs, toasts, started intents and the DbHelper table. Image loads and
 * queries finish in the background, so every check on their result waits through
 * TestSupport.waitUntil. Some tests point http.proxyPort at a dead port, and proxyBack restarts
 * StubServer after every test.
 */
package com.torlenor.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torlenor.bean.SearchBean;
import com.torlenor.bean.SearchProductBean;
import com.torlenor.core.DbHelper;
import com.torlenor.core.HttpUploader;
import com.torlenor.util.AppConfig;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** The recognition result screen, opened as WatershedResultRunnable opens it. */
@RunWith(RobolectricTestRunner.class)
public class RegResultTest {
	/**
	 * Flat colour of the user's photo; pkComposesTheComparisonCardAndShowsIt looks for it inside
	 * the composed card.
	 */
	static final int USER = Color.rgb(20, 180, 40);
	/**
	 * NO_NET is the toast expected when no reply arrives. ON is the checkbox_on resource id as
	 * text, in the form res returns.
	 */
	static final String NO_NET = "网络不通,请稍后再试！", ON = "" + R.drawable.checkbox_on;

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A photo in the image folder with its history row, as RegStartSaveImageTask saves them. */
	static String photo(int w, int h) throws Exception {
		// Runs before the image folder or the database is touched.
		TestSupport.start();
		// The size is part of the name, so photo(480, 640) writes 480x640.jpg and differently
		// sized tests never share a file.
		String path = TestSupport.jpeg(w, h, USER, new File(AppConfig.IMAGE_PATH + w + "x" + h + ".jpg")).getPath();
		DbHelper db = new DbHelper(app());
		// The date and place written here are what markAsThisGarmentChangesTheHistoryRow later
		// expects to survive the mark.
		db.saveCloth("", "", "未识别衣服", "", "", "", "", path, "2013-03-01 10:00", "上海", "31.2", "121.4");
		db.close();
		return path;
	}

	/** The reply to WatershedQueryTask's upload of the photo, parsed with Gson. */
	static SearchBean recognise(String type, String path) throws Exception {
		// The Type part picks which catalogue the stub answers with, so the same photo gives
		// different products per type.
		return new Gson().fromJson(HttpUploader.upload(app(), "http://www.service.example/app/clothquery10.aspx",
				Map.of("Type", type, "DeviceId", "000000000000000"), Map.of("uploadfile", new File(path))), SearchBean.class);
	}

	static RegActivity open(String type, int w, int h) throws Exception {
		String path = photo(w, h);
		return open(type, path, recognise(type, path));
	}

	static RegActivity open(String type, String path, SearchBean bean) {
		Intent intent = new Intent(app(), RegActivity.class);
		// A null type leaves out every query extra. manualResultCancelsNotificationAndMarksSeen
		// relies on this and expects no paging queries afterwards.
		if (type != null)
			intent.putExtra("Type", type).putExtra("DeviceId", "000000000000000").putExtra("Place", "上海")
					.putExtra("Latitude", "31.2").putExtra("Longitude", "121.4");
		intent.putExtra("filename", path).putExtra("searchBean", bean);
		// setup takes the activity through create, start and resume. The reset comes after it,
		// before any test counts requests.
		RegActivity a = Robolectric.buildActivity(RegActivity.class, intent).setup().get();
		StubServer.reset();
		return a;
	}

	static View row(RegActivity a, int position) {
		// getChildAt indexes visible children only. With the first visible position at 20,
		// position 24 is child 4.
		return a.listView.getChildAt(position - a.listView.getFirstVisiblePosition());
	}

	static String res(View row, int id) {
		return "" + TestSupport.res(row.findViewById(id));
	}

	static boolean thumb(View row) {
		// True once the row exists and its image is no longer the yizhao placeholder, that is,
		// once the thumbnail has loaded.
		return row != null && !res(row, R.id.photoSrc).equals("" + R.drawable.yizhao);
	}

	static void scrollToEnd(RegActivity a) {
		// Selecting the last item, the footer, asks for the next page. The wait ends when the load
		// flag drops.
		a.listView.setSelection(a.listView.getCount() - 1);
		TestSupport.waitUntil(() -> !a.loading);
	}

	static long queries() {
		// Counts only product queries, so detail and picture fetches don't affect the totals.
		return StubServer.requests().stream().filter(r -> r.contains("clothquery10")).count();
	}

	static boolean near(int a, int b) {
		// Sums the channel differences and accepts under 40, since JPEG and scaling shift colours.
		// For example (20,180,40) against (25,175,44) gives 5+5+4 = 14.
		return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
				+ Math.abs(Color.blue(a) - Color.blue(b)) < 40;
	}

	@After
	public void proxyBack() {
		StubServer.start();
	}

	@Test
	public void resultScreenShowsTitleRowsAdditionsAndPhoto() throws Exception {
		RegActivity a = open("womancloth", 480, 640);
		// Row texts are read only after the first two thumbnails have loaded.
		TestSupport.waitUntil(() -> thumb(row(a, 0)) && thumb(row(a, 1)));
		System.out.println("[RegActivity] " + TestSupport.texts(a));
		assertTrue(TestSupport.texts(a).startsWith("“女装上衣”识别结果 | 修身 | 碎花 | 蕾丝 | 雪纺 | 宽松 | "
				+ "碎花裙子 2013新款1号 | 福建 泉州 | 石狮市 | PK | 修身T恤 2012新款2号 |"));
		// 20 products plus the footer row.
		assertEquals(20 + 1, a.listView.getCount());
		// The source view keeps the photo at its full 480 px width.
		assertEquals(480, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.reg_source)).getDrawable()).getBitmap().getWidth());
		a.findViewById(R.id.reg_goback).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void eachAdditionTabSearchesWithItsAdditionFirstAndPagesSo() throws Exception {
		RegActivity a = open("womancloth", 300, 200);
		View[] tabs = { a.additionButton0, a.additionButton1, a.additionButton2, a.additionButton3, a.additionButton4 };
		// the catalogue's first products carrying 修身, 碎花, 蕾丝, 雪纺, 宽松
		String[] first = { "W002W004W006", "W001W004W006", "W002W003W013", "W001W005W011", "W002W004W007" };
		for (int k = 0; k < 5; k++) {
			TestSupport.touch(tabs[k]);
			ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
			// Dialog id 3 is the search dialog, shown as soon as a tab is touched.
			assertTrue(d.isShowing() && shadowOf(a).getDialogById(3) == d);
			assertEquals("搜索中,请稍候...", shadowOf(d).getMessage());
			// The title check makes sure the list was redrawn from the new reply, not just that
			// the dialog closed.
			TestSupport.waitUntil(() -> shadowOf(a).getDialogById(3) == null && thumb(row(a, 0)) && a.products.get(0)
					.getTitle().equals(((TextView) row(a, 0).findViewById(R.id.Title)).getText().toString()));
			String bg = "", ids = "";
			for (View t : tabs)
				bg += shadowOf(t.getBackground()).getCreatedFromResId() == R.drawable.red ? "R" : "W";
			for (int i = 0; i < 3; i++)
				ids += a.products.get(i).getClothId();
			// For k = 2 this builds "WW" + "R" + "WW", giving "WWRWW".
			assertEquals("WWWWW".substring(0, k) + "R" + "WWWW".substring(k), bg);
			// page was 2 after the previous tab's paging
			assertEquals(k + " " + first[k] + " 1/2", a.selectedAddition + " " + ids + " " + a.page + "/" + a.pageCount);
			// the next page keeps this tab's addition first: no product comes twice
			scrollToEnd(a);
			// Page 2 with 25 distinct ids means the second page repeated nothing from the first.
			assertEquals("2 25", a.page + " " + a.products.stream().map(SearchProductBean::getClothId).distinct().count());
		}
	}

	@Test
	public void footerLoadsNextPageUntilTheLast() throws Exception {
		RegActivity a = open("womancloth", 640, 480);
		scrollToEnd(a);
		// Page 2 holds 25 products plus the footer.
		assertEquals("2 26", a.page + " " + a.listView.getCount());
		scrollToEnd(a);
		// Row 24 is the last product.
		TestSupport.waitUntil(() -> thumb(row(a, 24)));
		// On the last page the footer is hidden.
		assertEquals(View.GONE, a.footerView.getVisibility());
		// The second scroll, already at the last page, sends no query.
		assertEquals(1, queries());
	}

	@Test
	public void rowOpensDetailAndPhotoOpensViewer() throws Exception {
		RegActivity a = open("mancloth", 240, 320);
		// The detail gets the product id of row 1 and the photo path as Logo.
		a.listView.performItemClick(row(a, 1), 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("DetailActivityGroup M002 " + a.fileName, next.getComponent().getShortClassName().substring(1) + " "
				+ next.getStringExtra("product_id") + " " + next.getStringExtra("Logo"));
		a.findViewById(R.id.reg_source).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals("ShowImageActivity " + a.fileName, next.getComponent().getShortClassName().substring(1) + " "
				+ next.getStringExtra("filename"));
	}

	@Test
	public void markAsThisGarmentChangesTheHistoryRow() throws Exception {
		RegActivity a = open("womancloth", 360, 360);
		row(a, 0).findViewById(R.id.reg_change).performClick();
		TestSupport.waitUntil(() -> res(row(a, 0), R.id.reg_change).equals(ON));
		row(a, 2).findViewById(R.id.reg_change).performClick();
		TestSupport.waitUntil(() -> res(row(a, 2), R.id.reg_change).equals(ON));
		assertEquals("标记成功，历史中的对应记录已更改为本件衣服", ShadowToast.getTextOfLatestToast());
		assertFalse(res(row(a, 0), R.id.reg_change).equals(ON) || res(row(a, 1), R.id.reg_change).equals(ON));
		DbHelper db = new DbHelper(a);
		Cursor c = db.queryAllCloths();
		c.moveToFirst();
		// Columns 1, 3, 5, 9 and 10 show that the history row took W003's id, title and origin and
		// kept its date and place.
		assertEquals("W003 蕾丝衬衫 2011新款3号 江苏 2013-03-01 10:00 上海",
				c.getString(1) + " " + c.getString(3) + " " + c.getString(5) + " " + c.getString(9) + " " + c.getString(10));
		db.close();
	}

	@Test
	public void pkComposesTheComparisonCardAndShowsIt() throws Exception {
		RegActivity a = open("womancloth", 400, 300);
		row(a, 2).findViewById(R.id.btnPK).performClick();
		// Dialog 15 stays up while the detail and the picture are downloaded and the card is
		// drawn.
		assertEquals("下载数据中,请稍候...", shadowOf((ProgressDialog) shadowOf(a).getDialogById(15)).getMessage());
		TestSupport.waitUntil(() -> shadowOf(a).getDialogById(15) == null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(".ShowImageActivity", next.getComponent().getShortClassName());
		String card = next.getStringExtra("filename");
		// The card is saved in the image folder under a 32-hex-digit name.
		assertTrue(card, card.matches(AppConfig.IMAGE_PATH + "[0-9a-f]{32}\\.jpg"));
		Bitmap b = BitmapFactory.decodeFile(card);
		assertEquals("640x812", b.getWidth() + "x" + b.getHeight());
		// the user's photo in the left box, W003's large picture (navy.png) in the right one
		Bitmap model = BitmapFactory.decodeFile("stubs/server/data/images/navy.png");
		// Point (170,375) lies in the left box and (470,375) in the right one. The model picture
		// is sampled at (20,25).
		assertTrue(near(USER, b.getPixel(170, 375)) && near(model.getPixel(20, 25), b.getPixel(470, 375)));
		assertTrue(StubServer.requests().containsAll(Arrays.asList(
				"POST www.service.example/app/clothdetail.aspx", "GET www.service.example/images/3/navy.png")));
	}

	@Test
	public void manualResultCancelsNotificationAndMarksSeen() throws Exception {
		String path = photo(200, 300);
		DbHelper db = new DbHelper(app());
		// The row gets a result before the screen opens, as when the screen is reached from
		// history.
		db.updateClothResult(path, "1", "yellow.png", "{}");
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The screen must cancel the notification posted under R.layout.show_image.
		nm.notify(R.layout.show_image, new Notification.Builder(app()).setSmallIcon(R.drawable.icon).build());
		RegActivity a = open(null, path, recognise("childcloth", path));
		System.out.println("[RegActivity manual] " + TestSupport.texts(a));
		assertTrue(TestSupport.texts(a).startsWith("识别结果 | 卡通 |"));
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		Cursor c = db.getReadableDatabase().rawQuery("SELECT status FROM cloth", null);
		c.moveToFirst();
		// After the screen has shown the result, the row's status reads "2".
		assertEquals("2", c.getString(0));
		db.close();
		// Without a Type the screen can't page, so the footer is hidden and scrolling sends
		// nothing.
		assertEquals(View.GONE, a.footerView.getVisibility());
		scrollToEnd(a);
		assertEquals(0, queries());
	}

	@Test
	public void labelsPanelAndClothIdBranches() throws Exception {
		String path = photo(320, 240);
		RegActivity hat = open("hat", path, recognise("hat", path));
		assertEquals("“hat”识别结果 | " + View.GONE, TestSupport.texts(hat) + " " + hat.findViewById(R.id.Addition_panel).getVisibility());
		// The reply is rebuilt as a JSON tree so that it carries four additions and a first
		// product without a ClothId.
		JsonObject four = new Gson().toJsonTree(recognise("mancloth", path)).getAsJsonObject();
		four.addProperty("addition", "商务|休闲|纯棉|格子");
		four.getAsJsonArray("filelist").get(0).getAsJsonObject().addProperty("ClothId", "");
		RegActivity a = open("mancloth", path, new Gson().fromJson(four, SearchBean.class));
		// Four additions hide the panel as well.
		assertEquals(View.GONE, a.findViewById(R.id.Addition_panel).getVisibility());
		// a product without cloth id marks nothing; the footer row opens nothing
		row(a, 0).findViewById(R.id.reg_change).performClick();
		assertNull(ShadowToast.getLatestToast());
		DbHelper db = new DbHelper(a);
		// The history row keeps the cloth id that photo wrote.
		assertEquals("", db.getClothId(path));
		db.close();
		a.listView.performItemClick(a.footerView, 8, 8);
		assertNull(shadowOf(a).getNextStartedActivity());
		// opened with no picture: the screen stays empty
		RegActivity none = Robolectric.buildActivity(RegActivity.class, new Intent().putExtra("searchBean", new Gson().fromJson(four, SearchBean.class))).setup().get();
		assertNull(none.adapter);
	}

	@Test
	public void noReplyToastsAndClosesTheDialog() throws Exception {
		RegActivity a = open("womancloth", 500, 500);
		SearchProductBean shown = a.products.get(0);
		try (ServerSocket s = new ServerSocket(0)) {
			// Port 0 gives a free port, and closing it leaves nothing listening, so every proxied
			// connection is refused.
			System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
		}
		TestSupport.touch(a.additionButton3);
		TestSupport.waitUntil(() -> shadowOf(a).getDialogById(3) == null);
		assertEquals(NO_NET, ShadowToast.getTextOfLatestToast());
		// A failed search leaves the list exactly as it was.
		assertSame(shown, a.products.get(0));
		ShadowToast.reset();
		row(a, 0).findViewById(R.id.btnPK).performClick();
		TestSupport.waitUntil(() -> shadowOf(a).getDialogById(15) == null);
		assertEquals(NO_NET, ShadowToast.getTextOfLatestToast());
		// A failed PK starts no viewer.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
