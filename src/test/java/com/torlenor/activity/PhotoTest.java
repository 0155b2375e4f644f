/*
 * Robolectric tests that take a picture from the gallery, the system camera or the in-app
 * SnapActivity to a saved, scaled JPEG with a history row, then through WatershedActivity and
 * ChooseTypeActivity to a result in RegActivity. Two shadows fill gaps: JpegCamera hands the
 * test's JPEG bytes to the picture callback, and MediaScanner turns a scanned file back into a
 * file Uri. The helpers answer RegStartActivity's requests for a result (code 14 for the gallery,
 * 13 for the camera). opened() then checks the WatershedActivity intent, the saved size, and that
 * exactly one history row points at the file.
 */
package com.torlenor.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.*;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.*;

import com.torlenor.bean.SearchBean;
import com.torlenor.core.*;
import com.torlenor.util.AppConfig;

import java.io.*;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;

/** From a photo to a recognition result. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PhotoTest.JpegCamera.class, PhotoTest.MediaScanner.class })
public class PhotoTest {
	// Robolectric's camera hands the JPEG callback no bytes: this one hands it the test's picture
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/**
		 * Shared by all shadow instances; a test sets it before pressing the shutter.
		 */
		static byte[] jpeg;

		@Implementation
		protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback j) {
			// The raw callback goes through the base shadow; the JPEG callback is then called
			// directly with the test's bytes and a null camera.
			super.takePicture(s, raw, null);
			j.onPictureTaken(jpeg, null);
		}
	}

	// the media scanner (absent here) that a file EXTRA_OUTPUT passes: gives the file back
	@Implements(MediaStore.class)
	public static class MediaScanner extends ShadowMediaStore {
		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) {
			// Returns a Uri for the scanned file itself, so the result points at the file the
			// camera wrote.
			return Uri.fromFile(file);
		}
	}

	static File jpeg(int w, int h, File f) throws IOException {
		// The colour comes from the size, e.g. 800x600 gives rgb(32, 88, 90), so pictures of
		// different sizes differ in content and so in their MD5 names.
		return TestSupport.jpeg(w, h, Color.rgb(w % 256, h % 256, 90), f);
	}

	static File jpeg(int w, int h) throws IOException {
		// Written under DCIM on external storage, e.g. as 800x600.jpg.
		return jpeg(w, h, new File(Environment.getExternalStorageDirectory(), "DCIM/" + w + "x" + h + ".jpg"));
	}

	static String size(String path) {
		Bitmap b = BitmapFactory.decodeFile(path);
		return b.getWidth() + "x" + b.getHeight();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Short class name without the leading dot, or null when nothing started.
		return i == null ? null : i.getComponent().getShortClassName().substring(1);
	}

	static RegStartActivity regStart() {
		TestSupport.start();
		return Robolectric.buildActivity(RegStartActivity.class).setup().get();
	}

	/** Answers request r with picture f (null: the camera's file); returns what is started then. */
	static Intent answer(RegStartActivity a, IntentForResult r, File f) {
		shadowOf(a).clearNextStartedActivities();
		// null data mimics the system camera, which writes to EXTRA_OUTPUT and returns no Uri.
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, f == null ? null : new Intent().setData(Uri.fromFile(f)));
		// Waits until dialog 14 is dismissed, by which time any resulting start has happened.
		TestSupport.waitUntil(() -> shadowOf(a).getDialogById(14) == null);
		return shadowOf(a).getNextStartedActivity();
	}

	static Intent pick(RegStartActivity a, File f) {
		TestSupport.touch(a.findViewById(R.id.btnGallary));
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		// The gallery request uses code 14 and asks for any image type.
		assertEquals("14 " + Intent.ACTION_GET_CONTENT + " image/*", r.requestCode + " " + r.intent.getAction() + " " + r.intent.getType());
		return answer(a, r, f);
	}

	/** i opens WatershedActivity on a saved picture of size wh with one history row. */
	static String opened(Intent i, String wh) {
		String path = i.getStringExtra("filename");
		assertEquals(WatershedActivity.class.getName(), i.getComponent().getClassName());
		// The w and h extras must match the decoded file, e.g. "320x240 320x240".
		assertEquals(wh + " " + wh, i.getStringExtra("w") + "x" + i.getStringExtra("h") + " " + size(path));
		int n = 0;
		DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
		Cursor c = db.queryAllCloths();
		while (c.moveToNext())
			n += path.equals(c.getString(8)) && "未识别衣服".equals(c.getString(3)) ? 1 : 0;
		c.close();
		db.close();
		assertEquals(1, n);
		return path;
	}

	/** The surface calls the system makes (Robolectric's SurfaceView makes none); returns the camera. */
	static Camera surface(SnapActivity snap) {
		SurfaceHolder h = ((SurfaceView) snap.findViewById(R.id.sfvCamera)).getHolder();
		snap.surfaceCreated(h);
		snap.surfaceChanged(h, 0, 320, 400);
		// Reads the private camera field that the surface callbacks filled.
		return ReflectionHelpers.getField(snap, "camera");
	}

	/** 识别, then a button of ChooseTypeActivity. */
	static void choose(WatershedActivity w, int button) {
		TestSupport.touch(w.findViewById(R.id.btnReg));
		Intent i = shadowOf(w).getNextStartedActivity();
		ChooseTypeActivity c = Robolectric.buildActivity(ChooseTypeActivity.class, i).setup().get();
		// The type screen is built from the started intent and must finish on any of its buttons.
		c.findViewById(button).performClick();
		assertTrue(c.isFinishing());
	}

	static ActivityController<WatershedActivity> watershed(Intent open) {
		Context app = RuntimeEnvironment.getApplication();
		// The phone-state permission and a set device id let the screen read the id it sends as
		// DeviceId.
		shadowOf((Application) app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		return Robolectric.buildActivity(WatershedActivity.class, open).setup();
	}

	@Test
	public void galleryPickScalesSavesAndOpensWatershed() throws Exception {
		// 800x600 is scaled to 320x240: the width is capped at the screen's 320, a factor of 0.4,
		// and the height keeps the ratio.
		Intent i = pick(regStart(), jpeg(800, 600));
		System.out.println("[gallery] " + toast() + " -> " + i.getExtras());
		assertEquals("保存成功", toast());
		String path = opened(i, "320x240");
		// The name is the MD5 of the saved file's bytes.
		assertEquals(AppConfig.IMAGE_PATH + ImageUtils.md5(Files.readAllBytes(new File(path).toPath())) + ".jpg", path);
	}

	@Test
	public void galleryPickBranches() throws Exception {
		RegStartActivity a = regStart();
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File note = new File(Environment.getExternalStorageDirectory(), "note.jpg");
		Files.write(note.toPath(), "not a picture".getBytes());
		// Text bytes fail to decode: nothing starts, and the toast names the path.
		assertNull(pick(a, note));
		assertTrue(toast().startsWith("打不开图片文件" + note.getPath() + "，"));
		// narrower than the screen: kept as it is; the same picture twice: one history row
		String first = pick(a, jpeg(300, 400)).getStringExtra("filename");
		assertEquals(first, opened(pick(a, jpeg(300, 400)), "300x400"));
		// no storage: neither the gallery nor the camera starts
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		for (int button : new int[] { R.id.btnGallary, R.id.btnCamera }) {
			// Reset before each button, so the toast checked belongs to that button.
			ShadowToast.reset();
			TestSupport.touch(a.findViewById(button));
			assertNull(next(a));
			assertEquals(a.getString(R.string.SDCARD_MEDIA_UNMOUNTED), toast());
		}
	}

	@Test
	public void systemCameraPhotoIsTurnedByExif() throws Exception {
		RegStartActivity a = regStart();
		// Gives external storage a block count and free space before the camera is asked for.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 900, 900);
		TestSupport.touch(a.findViewById(R.id.btnCamera));
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		String out = ((Uri) r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		// The camera request uses code 13 and writes to torlenor.jpg under TEMP_PATH.
		assertEquals("13 " + MediaStore.ACTION_IMAGE_CAPTURE + " " + AppConfig.TEMP_PATH + "torlenor.jpg", r.requestCode + " " + r.intent.getAction() + " " + out);
		// the camera writes a 400x300 picture taken upright
		ExifInterface exif = new ExifInterface(jpeg(400, 300, new File(out)));
		// ROTATE_90 on a 400x300 file makes the saved picture 300x400.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		Intent i = answer(a, r, null);
		System.out.println("[camera] " + toast() + " -> " + i.getExtras());
		opened(i, "300x400");
	}

	@Test
	public void snapCaptureTurnsSavesAndOpensWatershed() throws Exception {
		TestSupport.start();
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Adds an accelerometer so the screen has a sensor to listen to.
		shadowOf(sm).addSensor(acc);
		ActivityController<SnapActivity> sc = Robolectric.buildActivity(SnapActivity.class).setup();
		// paused, the screen leaves the sensor; resumed, it listens again
		sc.pause();
		assertTrue(shadowOf(sm).getListeners().isEmpty());
		SnapActivity snap = sc.resume().get();
		Camera camera = surface(snap);
		// phone upright: the sensor's landscape picture is turned 90°
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
				.setValues(new float[] { 0f, 9.8f, 0f }).setTimestamp(1).build());
		// 800x600 bytes for the picture callback; turned, they give 600x800.
		JpegCamera.jpeg = Files.readAllBytes(jpeg(800, 600).toPath());
		// no storage: a toast, and 拍照 works again once there is
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		TestSupport.touch(snap.findViewById(R.id.btnTakePicture));
		assertEquals(snap.getString(R.string.SDCARD_MEDIA_UNMOUNTED), toast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestSupport.touch(snap.findViewById(R.id.btnTakePicture));
		Intent i = shadowOf(snap).getNextStartedActivity();
		System.out.println("[snap] " + toast() + " -> " + i.getExtras());
		opened(i, "600x800");
		// After the capture the screen finishes and releases the camera.
		assertTrue(snap.isFinishing() && shadowOf(camera).isReleased());
	}

	@Test
	public void snapBackAndSystemCameraButton() {
		TestSupport.start();
		for (int button : new int[] { R.id.btnBack, R.id.btnCamera }) {
			SnapActivity snap = Robolectric.buildActivity(SnapActivity.class).setup().get();
			Camera camera = surface(snap);
			TestSupport.touch(snap.findViewById(button));
			assertTrue(snap.isFinishing() && shadowOf(camera).isReleased());
			// Only the camera button sets the static capturePending flag.
			assertEquals(button == R.id.btnCamera, RegStartActivity.capturePending);
		}
		// the start page then starts the system camera with the capture file
		RegStartActivity a = Robolectric.buildActivity(RegStartActivity.class).setup().get();
		// A new start page sees the flag, starts the camera with code 13 and clears the flag.
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("13 " + AppConfig.TEMP_PATH + "torlenor.jpg",
				r.requestCode + " " + ((Uri) r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertFalse(RegStartActivity.capturePending);
	}

	@Test
	public void recognitionOpensRegActivityWithChosenType() throws Exception {
		Intent open = pick(regStart(), jpeg(300, 400));
		String path = open.getStringExtra("filename");
		ActivityController<WatershedActivity> wc = watershed(open);
		WatershedActivity w = wc.get();
		int[] buttons = { R.id.dialog_bt_fx_womancloth, R.id.dialog_bt_fx_mancloth, R.id.dialog_bt_fx_childcloth };
		String[] types = { "womancloth", "mancloth", "childcloth" };
		// The totals the server reports for each type.
		int[] totals = { 25, 8, 6 };
		for (int t = 0; t < 3; t++) {
			choose(w, buttons[t]);
			w.resultBitmap = null;
			// Pausing and resuming mimics returning from the type screen.
			wc.pause().resume();
			// the scan draws its frames while the reply waits for the main thread
			for (long end = System.currentTimeMillis() + 20000; w.resultBitmap == null && System.currentTimeMillis() < end;)
				Thread.sleep(5);
			TestSupport.waitUntil(() -> shadowOf(w).peekNextStartedActivity() != null);
			Intent reg = shadowOf(w).getNextStartedActivity();
			SearchBean bean = (SearchBean) reg.getSerializableExtra("searchBean");
			if (t == 0)
				System.out.println("[watershed] " + TestSupport.texts(w) + " -> " + reg.getExtras() + " total " + bean.getTotal());
			assertEquals(RegActivity.class.getName(), reg.getComponent().getClassName());
			String extras = "";
			for (String k : new String[] { "Type", "DeviceId", "Place", "Latitude", "Longitude", "filename" })
				extras += reg.getStringExtra(k) + " ";
			// Place is empty and both coordinates are 0 here.
			assertEquals(types[t] + " 860000000000001  0 0 " + path + " ", extras);
			assertEquals(totals[t] + " " + types[t], bean.getTotal() + " " + bean.getFilelist().get(0).getType());
			DbHelper db = new DbHelper(w);
			// The first product's clothId is stored in this file's row.
			assertEquals(bean.getFilelist().get(0).getClothId(), db.getClothId(path));
			db.close();
			assertNotNull(w.resultBitmap); // scan frames, then the picture without the line
			// At the end the screen shows workingBitmap again.
			TestSupport.waitUntil(() -> ((BitmapDrawable) w.sourceImageView.getDrawable()).getBitmap() == w.workingBitmap);
		}
		// no reply after a success: the network is down, not the earlier reply
		System.setProperty("http.proxyPort", "1");
		try {
			choose(w, R.id.dialog_bt_fx_mancloth);
			wc.pause().resume();
			TestSupport.waitUntil(() -> "网络不通,请稍后再试！".equals(toast()));
			// reply is null, so the earlier success is not reused.
			assertNull(w.reply);
			assertNull(next(w));
		} finally {
			StubServer.start();
		}
	}

	@Test
	public void watershedFitRotateAndCancel() throws Exception {
		TestSupport.start();
		File pic = jpeg(300, 400);
		ActivityController<WatershedActivity> wc = watershed(new Intent().putExtra("filename", pic.getPath())
				.putExtra("w", "300").putExtra("h", "400"));
		WatershedActivity w = wc.get();
		ViewGroup.LayoutParams image = w.sourceImageView.getLayoutParams(), panel = w.controlPanel.getLayoutParams();
		// 320x470 screen: a tall picture is capped at 90% of the height, the panel takes the rest
		assertEquals("423 47", image.height + " " + panel.height);
		TestSupport.touch(w.findViewById(R.id.btnRotate));
		// the scan draws the turned picture too
		assertEquals("400x300 400x300 320x240 230", size(pic.getPath()) + " " + w.workingBitmap.getWidth() + "x"
				+ w.workingBitmap.getHeight() + " " + image.width + "x" + image.height + " " + panel.height);
		// cancel: nothing is asked
		choose(w, R.id.dialog_bt_cancel);
		wc.pause().resume();
		// Nothing was requested and the screen is not busy.
		assertTrue(StubServer.requests().isEmpty() && !w.busy);
	}

	@Test
	public void tabs() {
		RegStartActivity a = regStart();
		TestSupport.touch(a.findViewById(R.id.menu_sc));
		// The favourites tab starts the history list.
		assertEquals("MyScActivity", next(a));
		// needsearch set: the home page opens once
		SharedPreferences share = a.getSharedPreferences("share", Context.MODE_PRIVATE);
		share.edit().putBoolean("needsearch", true).commit();
		a.findViewById(R.id.menu_ss).performClick();
		assertEquals("CommActivityGroup", next(a));
		// The flag is cleared and the start page finishes.
		assertTrue(a.isFinishing() && !share.getBoolean("needsearch", true));
	}
}
