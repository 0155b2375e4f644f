/*
 * Robolectric tests that drive the saved-photo history list, the full-size image viewer, the alarm
 * broadcast that fetches manual recognition results, and the client service. Each test calls
 * TestSupport.start first, then seeds photos with photo(), which writes a JPEG named by the MD5 of
 * its bytes under AppConfig.IMAGE_PATH and inserts a history row through DbHelper. Results are
 * checked in three places: the cloth table, read directly by row(String); the notification posted
 * under the show_image layout id; and the intents the activities start. Background work is awaited
 * by polling with TestSupport.waitUntil.
 */
package com.torlenor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torlenor.bean.SearchBean;
import com.torlenor.bean.SearchProductBean;
import com.torlenor.core.DbHelper;
import com.torlenor.core.ImageUtils;
import com.torlenor.util.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** History, the picture viewer, the manual result (AlarmReceiver) and ClientService. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	/**
	 * The stored date and the expected list text both use this one constant, so they match
	 * whenever the test runs.
	 */
	static final String DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	/**
	 * Toast text expected when a history row's image file is missing from disk, both from the
	 * re-recognise button and from a row tap.
	 */
	static final String NO_FILE = "找不到图片，可能图片已被删除，请删除本条历史记录";
	Context app;
	NotificationManager notes;
	/**
	 * Set by started() to the intent it consumed, so a test can read extras started() does not
	 * report, such as searchBean, or build the started activity from it.
	 */
	Intent last;

	@Before
	public void setUp() {
		TestSupport.start();
		app = RuntimeEnvironment.getApplication();
		notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** A photo saved and recorded as RegStartSaveImageTask does it. */
	String photo(int w, int h, int color) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		// The name is the MD5 of the bitmap's JPEG encoding, so two photos of the same size and
		// colour map to the same path; tests vary colour or size to keep their rows apart.
		String path = AppConfig.IMAGE_PATH + ImageUtils.md5(ImageUtils.toJpegBytes(bitmap)) + ".jpg";
		// saveBitmap returns a status string; asserting it stops the test before a row can point
		// at a file that was never written.
		assertEquals("保存成功", ImageUtils.saveBitmap(AppConfig.IMAGE_PATH, path, bitmap));
		// The row carries the placeholder title, the path as its logo and DATE; row(String) later
		// finds it by that path.
		db(db -> db.saveCloth("", "", "未识别衣服", "", "", "", "", path, DATE, "", "0", "0"));
		return path;
	}

	/**
	 * Opens a DbHelper for one change and closes it afterwards, so no helper stays open between
	 * seeding steps and activity reads.
	 */
	void db(Consumer<DbHelper> change) {
		DbHelper db = new DbHelper(app);
		change.accept(db);
		db.close();
	}

	/** status|clothId|title|place of the photo's row. */
	String row(String logo) {
		DbHelper db = new DbHelper(app);
		// Joins status (null read as empty), clothId, title and place with '|' so one string
		// comparison checks all four; a seeded row set to status "0" with empty clothId and place
		// reads "0||未识别衣服|".
		Cursor c = db.getReadableDatabase().rawQuery(
				"SELECT ifnull(status, '') || '|' || clothId || '|' || title || '|' || place FROM cloth WHERE logo = ?", new String[] { logo });
		// null when no row has this logo, which tests use to prove a row was deleted.
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		db.close();
		return s;
	}

	/** A photo whose manual query WatershedUploadTask sent (the server keeps it, status "0"); then the alarm. */
	String manualQueryAnswered(int color) {
		String path = photo(360, 480, color);
		WatershedActivity screen = Robolectric.buildActivity(WatershedActivity.class, new Intent(app, WatershedActivity.class)
				.putExtra("filename", path).putExtra("w", "360").putExtra("h", "480")).setup().get();
		// pendingAction is static, so it is cleared after the upload to keep it from leaking into
		// later screens.
		WatershedActivity.pendingAction = "womancloth"; // the type chosen
		new WatershedUploadTask(screen).execute2(null);
		// Waits for the upload to mark the row with status 0, the pending state in which the alarm
		// queries the server; with nothing pending the alarm sends no query.
		TestSupport.waitUntil(() -> row(path).startsWith("0|"));
		WatershedActivity.pendingAction = "";
		alarm();
		return path;
	}

	ShowImageActivity viewer(String filename) {
		Intent i = new Intent(app, ShowImageActivity.class).putExtra("filename", filename);
		return Robolectric.buildActivity(ShowImageActivity.class, i).setup().get();
	}

	void alarm() {
		// Snapshots the live threads so that only an AsyncWorker started by this broadcast is
		// waited for; the helper returns once no such new thread is alive.
		Set<Thread> earlier = Thread.getAllStackTraces().keySet();
		app.sendBroadcast(new Intent("android.alarm.torlenor.action"));
		TestSupport.waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> "AsyncWorker".equals(t.getName()) && !earlier.contains(t)));
	}

	Intent notified() {
		// Reads the notification posted under id R.layout.show_image and returns the intent saved
		// in its PendingIntent, so a test opens exactly what a tap would open.
		return shadowOf(shadowOf(notes).getNotification(R.layout.show_image).contentIntent).getSavedIntent();
	}

	/**
	 * Builds one MotionEvent from x,y pairs: four values give two pointers with ids 0 and 1, which
	 * lets the viewer see a pinch.
	 */
	static void touch(View v, int action, float... xy) {
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[p.length];
		for (int i = 0; i < p.length; i++) {
			(p[i] = new MotionEvent.PointerProperties()).id = i;
			(c[i] = new MotionEvent.PointerCoords()).x = xy[2 * i];
			c[i].y = xy[2 * i + 1];
		}
		// Event times are zero, precision is 1 and the other fields are 0; for POINTER_DOWN the
		// caller must put the pointer index into the action.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p.length, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	static void press(Activity a, int id) {
		// A real down and up at (5,5), so the button's touch handling runs, not only its click
		// listener.
		touch(a.findViewById(id), MotionEvent.ACTION_DOWN, 5, 5);
		touch(a.findViewById(id), MotionEvent.ACTION_UP, 5, 5);
	}

	static String size(View image) {
		// Reports the size of the bitmap shown, e.g. "160x120" for a thumbnail, not the size of
		// the view.
		Bitmap b = ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
		return b.getWidth() + "x" + b.getHeight();
	}

	static View row(MyScActivity list, int k) {
		// Passes no convert view, so each call inflates a new row that reflects the adapter's
		// current data and thumbnails.
		return list.adapter.getView(k, null, list.findViewById(R.id.mysc_listview));
	}

	String started(Activity a) {
		// Consumes the next started intent, keeps it in last and appends each present extra in
		// fixed order, e.g. ".WatershedActivity <path> 480 640" for filename, w and h.
		Intent i = last = shadowOf(a).getNextStartedActivity();
		String s = i.getComponent().getShortClassName();
		for (String k : new String[] { "product_id", "Logo", "filename", "w", "h", "picPath" })
			s += i.hasExtra(k) ? " " + i.getStringExtra(k) : "";
		return s;
	}

	@Test
	public void historyListShowsEachPhotoWithItsThumbnail() {
		photo(300, 400, 0xffcc0000);
		// The 640x480 photo gets a product through updateClothPart; the 300x400 one stays
		// unrecognised.
		String found = photo(640, 480, 0xff0000cc); // recognised: "换一个" records the product
		db(db -> db.updateClothPart("W001", "womancloth", "碎花裙子 2013新款1号", "中国", "福建", "泉州", "石狮市", found));
		MyScActivity list = Robolectric.buildActivity(MyScActivity.class).setup().get();
		// Thumbnails decode in the background, so the test polls; 160x120 and 75x100 are each a
		// quarter of the 640x480 and 300x400 originals, with the newer photo first.
		TestSupport.waitUntil(() -> size(row(list, 0).findViewById(R.id.photoSrc)).equals("160x120")
				&& size(row(list, 1).findViewById(R.id.photoSrc)).equals("75x100"));
		System.out.println("[MyScActivity] " + TestSupport.texts(list));
		// The joined texts show the recognised row with its title, place fields and date, then the
		// unrecognised row with its placeholder title and a blank place.
		assertEquals("我的收藏 | 碎花裙子 2013新款1号 | 福建 泉州 | 石狮市 | " + DATE + " | 重新识别 | 删除 | 未识别衣服 |   | "
				+ DATE + " | 重新识别 | 删除 |", TestSupport.texts(list));
	}

	@Test
	public void historyButtonsRowTapsAndBack() throws Exception {
		String plain = photo(300, 400, 0xffcc0000);
		String found = photo(480, 640, 0xff0000cc);
		db(db -> db.updateClothPart("W002", "womancloth", "修身T恤", "中国", "", "", "", found));
		String gone = photo(200, 200, 0xff00cc00);
		// gone keeps its row but loses its file: the case the missing-file toast covers.
		new File(gone).delete();
		MyScActivity list = Robolectric.buildActivity(MyScActivity.class).setup().get();
		ListView lv = list.findViewById(R.id.mysc_listview);
		// rows newest first: gone, found, plain
		row(list, 0).findViewById(R.id.btnRereg).performClick();
		assertEquals(NO_FILE, ShadowToast.getTextOfLatestToast());
		// Reset so the next assertion proves the row tap raises its own toast, not the one from
		// the button.
		ShadowToast.reset();
		lv.performItemClick(null, 0, 0);
		assertEquals(NO_FILE, ShadowToast.getTextOfLatestToast());
		// Position 1 is the recognised photo, so a tap opens the detail group with its clothId and
		// logo, and the list stays open.
		lv.performItemClick(null, 1, 1);
		assertEquals(".DetailActivityGroup W002 " + found, started(list));
		assertEquals(false, list.isFinishing());
		// Re-recognising hands the file, width and height to WatershedActivity and finishes the
		// list.
		row(list, 1).findViewById(R.id.btnRereg).performClick();
		assertEquals(".WatershedActivity " + found + " 480 640", started(list));
		assertTrue(list.isFinishing());
		// An unrecognised row's tap goes straight to recognition instead of the detail screen.
		lv.performItemClick(null, 2, 2);
		assertEquals(".WatershedActivity " + plain + " 300 400", started(list));

		// Deleting removes both the file and the database row.
		row(list, 2).findViewById(R.id.btnDel).performClick();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(false, new File(plain).exists());
		assertNull(row(plain));
		db(db -> db.deleteCloth(gone)); // its row went elsewhere: the list still drops it
		row(list, 0).findViewById(R.id.btnDel).performClick();
		// The failed delete still removes the entry from the list, leaving only found.
		assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
		assertEquals(1, lv.getAdapter().getCount());
		// a photo that no longer decodes: a toast, and nothing opens
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		String broken = photo(100, 100, 0xff999999);
		try (FileOutputStream out = new FileOutputStream(broken)) {
			out.write("not a picture".getBytes());
		}
		MyScActivity brokenList = Robolectric.buildActivity(MyScActivity.class).setup().get();
		// The order of the two remaining rows is not asserted, so the broken photo's position is
		// looked up in products.
		int k = brokenList.products.get(0).getLogo().equals(broken) ? 0 : 1;
		((ListView) brokenList.findViewById(R.id.mysc_listview)).performItemClick(null, k, k);
		assertEquals("打不开图片文件", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(brokenList).getNextStartedActivity());
		// A fresh list, because the first one was finished by re-recognition.
		MyScActivity backList = Robolectric.buildActivity(MyScActivity.class).setup().get();
		backList.findViewById(R.id.mysc_goback).performClick();
		assertTrue(backList.isFinishing());
	}

	@Test
	public void viewerShowsFileZoomsAndSharesIt() {
		String path = photo(300, 400, 0xffcc00cc);
		ShowImageActivity viewer = viewer(path);
		System.out.println("[ShowImageActivity] " + TestSupport.texts(viewer));
		ImageView image = viewer.imageView;
		assertEquals("300x400", size(image));
		// the whole picture is fitted into the view and centred
		RectF shown = new RectF(0, 0, 300, 400);
		// Maps the bitmap rectangle through the view's matrix: the 300x400 picture fills the
		// view's height and is centred horizontally.
		image.getImageMatrix().mapRect(shown);
		assertEquals(new RectF((image.getWidth() - shown.width()) / 2, 0, (image.getWidth() + shown.width()) / 2, image.getHeight()), shown);
		touch(image, MotionEvent.ACTION_DOWN, 10, 10);
		touch(image, MotionEvent.ACTION_MOVE, 40, 30);
		Matrix expected = new Matrix();
		expected.setRectToRect(new RectF(0, 0, 300, 400), new RectF(0, 0, image.getWidth(), image.getHeight()), Matrix.ScaleToFit.CENTER);
		// A one-finger drag from (10,10) to (40,30) adds a translation of (30,20) on top of the
		// fitted matrix.
		expected.postTranslate(30, 20);
		assertEquals(expected, image.getImageMatrix());
		// The second finger goes down at (140,30): the fingers are 100 apart, with their midpoint
		// at (90,30).
		touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, 30, 140, 30);
		touch(image, MotionEvent.ACTION_MOVE, 40, 30, 240, 30);
		// Moving the second finger to (240,30) doubles the distance to 200, so the matrix gains a
		// 2x scale about the starting midpoint (90,30).
		expected.postScale(2, 2, 90, 30);
		assertEquals(expected, image.getImageMatrix());

		press(viewer, R.id.btnShare);
		assertEquals(".BlogActivity " + path, started(viewer));
		// BlogActivity, built from the same intent, resolves imageFile to the local path.
		assertEquals(new File(path), Robolectric.buildActivity(BlogActivity.class, last).setup().get().imageFile);
	}

	@Test
	public void viewerDownloadsHttpPictureAndSharesSavedCopy() {
		// A filename starting with http makes the viewer download the picture in the background.
		ShowImageActivity viewer = viewer("http://www.service.example/images/3/red_big.jpg");
		TestSupport.waitUntil(() -> viewer.imageView.getDrawable() != null);
		press(viewer, R.id.btnShare);
		// Sharing a downloaded picture first saves it under AppConfig.imageDir, named by the MD5
		// of its JPEG bytes; the path is recomputed here the same way.
		String saved = AppConfig.imageDir + ImageUtils.md5(ImageUtils.toJpegBytes(viewer.bitmap)) + ".jpg";
		assertEquals(".BlogActivity " + saved, started(viewer));
		Bitmap copy = ImageUtils.decodeFile(new File(saved));
		assertEquals(size(viewer.imageView), copy.getWidth() + "x" + copy.getHeight());
	}

	@Test
	public void alarmStoresManualResultAndNotifies() {
		String path = manualQueryAnswered(0xff336699);
		// The alarm's worker has moved the status from 0 to 1.
		assertTrue(row(path).startsWith("1|"));
		Notification note = shadowOf(notes).getNotification(R.layout.show_image);
		assertEquals("亲，客服已返回衣服识别结果！", note.extras.getString(Notification.EXTRA_TEXT));
		// toUri(0) includes component, action and extras, so this proves the tap intent opens
		// ShowImageActivity with no extras.
		assertEquals(new Intent(app, ShowImageActivity.class).toUri(0), notified().toUri(0));
	}

	@Test
	public void resultViewerShowsStoredPictureAndOpensRegActivity() {
		String path = manualQueryAnswered(0xff996633);
		// Opens the viewer exactly as the notification tap would, with no filename extra.
		ShowImageActivity viewer = Robolectric.buildActivity(ShowImageActivity.class, notified()).setup().get();
		TestSupport.waitUntil(() -> viewer.imageView.getDrawable() != null);
		System.out.println("[ShowImageActivity result] " + TestSupport.texts(viewer) + " " + StubServer.requests());
		assertEquals("查看识别结果", ((TextView) viewer.findViewById(R.id.tbShare)).getText().toString());
		press(viewer, R.id.btnShare);
		// In result mode the share button opens RegActivity on the original photo path.
		assertEquals(".RegActivity " + path, started(viewer));
		SearchProductBean first = ((SearchBean) last.getSerializableExtra("searchBean")).getFilelist().get(0);
		// Showing the result writes the first product's clothId and title into the row, and its
		// place becomes the manual-search marker.
		assertEquals("1|" + first.getClothId() + "|" + first.getTitle() + "|人工查找", row(path));
	}

	@Test
	public void alarmAsksOffTheMainThread() throws Exception {
		String path = photo(360, 480, 0xff224466);
		db(db -> db.updateClothStatus(path, "0"));
		CountDownLatch gate = new CountDownLatch(1);
		// A loopback HTTP server on a free port that holds every request until the latch opens.
		HttpServer held = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		held.createContext("/", ex -> { // answers once the gate opens
			try {
				gate.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// The reply has the picture|json form that the alarm's worker reads.
			byte[] reply = "green.png|{}".getBytes();
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		held.start();
		// Points the HTTP proxy at this server, so the app's requests reach it instead of
		// StubServer.
		System.setProperty("http.proxyPort", String.valueOf(held.getAddress().getPort()));
		try {
			app.sendBroadcast(new Intent("android.alarm.torlenor.action"));
			// Idling the main looper returns even though the reply is still held.
			shadowOf(Looper.getMainLooper()).idle(); // onReceive is done while the reply waits
			// The status is still 0, so onReceive did not wait for the request.
			assertTrue(row(path).startsWith("0|"));
			gate.countDown();
			TestSupport.waitUntil(() -> row(path).startsWith("1|"));
		} finally {
			// Counted down again here, so that after a failed assertion the handler is not left
			// blocked when the server stops.
			gate.countDown();
			held.stop(0);
			// Restores the proxy setting the other tests use.
			StubServer.start();
		}
	}

	@Test
	public void alarmWithNothingPendingOrNullReplyChangesNothing() {
		// No row has status 0, so the alarm sends no query.
		alarm();
		assertEquals(false, StubServer.requests().contains("POST service.example/app/clothclientquery.aspx"));
		String path = photo(360, 480, 0xff123456);
		db(db -> db.updateClothStatus(path, "0")); // a query the server does not know: it answers "null"
		alarm();
		assertTrue(StubServer.requests().contains("POST service.example/app/clothclientquery.aspx"));
		// A null answer leaves the row untouched and posts no notification.
		assertEquals("0||未识别衣服|", row(path));
		assertTrue(shadowOf(notes).getAllNotifications().isEmpty());
	}

	@Test
	public void viewerErrors() {
		// The server lacks this picture: the viewer toasts and finishes.
		ShowImageActivity failed = viewer("http://www.service.example/images/3/missing.jpg");
		TestSupport.waitUntil(() -> failed.isFinishing());
		assertEquals("网络不通,请稍后再试！", ShadowToast.getTextOfLatestToast());

		String path = manualQueryAnswered(0xff654321);
		db(db -> db.deleteCloth(path)); // the row was deleted before the notification was opened
		// Opening the notification after its row is gone toasts, finishes the viewer and clears
		// the notification.
		ShowImageActivity gone = Robolectric.buildActivity(ShowImageActivity.class, notified()).setup().get();
		assertEquals("本地数据库中的相关数据已被删除,读取人工查找结果失败！", ShadowToast.getTextOfLatestToast());
		assertTrue(gone.isFinishing());
		assertTrue(shadowOf(notes).getAllNotifications().isEmpty());

		String bad = photo(360, 480, 0xff777777);
		// Status 1 with an unparsable JSON result.
		db(db -> db.updateClothResult(bad, "1", "green.png", "{broken}"));
		// Like the notification intent, a null filename makes the viewer load the stored result
		// picture.
		ShowImageActivity viewer = viewer(null);
		TestSupport.waitUntil(() -> viewer.imageView.getDrawable() != null);
		press(viewer, R.id.btnShare);
		assertEquals("网络通讯故障,请稍后再试！", ShadowToast.getTextOfLatestToast());
		// The failed parse resets the status to 0 and starts nothing.
		assertTrue(row(bad).startsWith("0|"));
		assertTrue(viewer.isFinishing());
		assertNull(shadowOf(viewer).getNextStartedActivity());
	}

	@Test
	public void clientServiceStartsAndStops() throws Exception {
		// getServiceInfo throws NameNotFoundException for an undeclared service, so this line
		// alone checks the manifest.
		app.getPackageManager().getServiceInfo(new ComponentName(app, ClientService.class), 0); // declared
		Robolectric.buildService(ClientService.class, new Intent(app, ClientService.class)).create().startCommand(0, 1).destroy();
		// Each lifecycle callback logs under the ClientService tag, so the list proves the order
		// onCreate, onStart, onDestroy.
		assertEquals("[onCreate, onStart, onDestroy]",
				ShadowLog.getLogsForTag("ClientService").stream().map(item -> item.msg).toList().toString());
	}
}
