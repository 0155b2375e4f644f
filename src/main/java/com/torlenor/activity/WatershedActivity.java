/*
 * Segmentation screen for a saved photo. It reads the "filename", "w" and "h" extras and fits the
 * image to the screen width, capped at 90% of the screen height. It shows a mutable copy and gives
 * the remaining height to the control panel. The static pendingAction works as a one-shot
 * hand-off: when it is non-empty on resume, the activity either submits a manual query or copies
 * it into currentAction and starts detection. It then clears pendingAction. Detection runs
 * WatershedQueryTask alongside an animation thread, and all bitmap fields are recycled in
 * onDestroy.
 */
package com.torlenor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlenor.core.AsyncWorker;
import com.torlenor.core.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;

public class WatershedActivity extends Activity {
	/**
	 * Static so it can be set while this activity is not in front; onResume acts on it once and
	 * resets it to "".
	 */
	public static String pendingAction="";
	/**
	 * The action handed to the current detection run, copied from pendingAction in onResume.
	 */
	public static String currentAction="";
	private ViewGroup.LayoutParams imageLayoutParams;
	ImageView sourceImageView;
	/** 返回按钮 */
	TextView backButton;
	/** 抠图按钮 */
	TextView regButton;
	/** 旋转按钮 */
	TextView rotateButton;
	/** 按钮控制面板 */
	LinearLayout controlPanel;
	/**
	 * Shown image size, computed in initViews from the photo's aspect ratio and the screen.
	 */
	int displayWidth;
	int displayHeight;
	String reply;
	String filePath;
	Bitmap sourceBitmap;
	Bitmap workingBitmap;
	Bitmap resultBitmap;
	Bitmap maskBitmap;
	Bitmap placeholderBitmap; 
	/** 上下文环境 */
	Context context;
	Handler handler = null;
	String place = "";
	String latitude = "0";
	String longitude = "0";

	/**
	 * Chosen in onResume over detection when true; queryManually resets it to false.
	 */
	boolean manualQuery = false;

	/**手机串号*/ 
	String deviceId = "";
	/**
	 * Set to true when detection starts.
	 */
	boolean busy = false;
	Runnable refreshRunnable = new WatershedScanFrameRunnable(this);
	Runnable resultRunnable = new WatershedResultRunnable(this);
	Runnable finishRunnable = new WatershedStaticImageRunnable(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// This will request to make Android no notify bar by default
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.watershed);
		initViews();
	}

	/**
	 * 视图及事件初始化处理
	 */
	private void initViews() {

		sourceImageView = (ImageView) findViewById(R.id.imgSource);
		regButton = (TextView) findViewById(R.id.btnReg);
		rotateButton = (TextView) findViewById(R.id.btnRotate);
		backButton = (TextView) findViewById(R.id.btnBack);
		controlPanel = (LinearLayout) findViewById(R.id.control_panel);
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		deviceId = telephonyManager.getDeviceId();
		handler = new Handler();
		Intent intent;
		intent = this.getIntent();
		filePath = intent.getStringExtra("filename");
		// The extras arrive as strings from SnapActivity; w must be non-zero for the division
		// below.
		int w = Integer.parseInt( intent.getStringExtra("w"));
		int h =  Integer.parseInt(intent.getStringExtra("h"));
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		displayWidth = dm.widthPixels;
		// Example: a 1080x1920 screen and a 3000x4000 photo give 1080*4000/3000 = 1440, under the
		// cap of 1728, so it stays. A 1000x3000 photo gives 3240, so the height becomes 1728 and
		// the width 1728*1000/3000 = 576.
		displayHeight = dm.widthPixels * h / w;
		if (displayHeight > dm.heightPixels * 9 / 10)
		{
			displayHeight =  dm.heightPixels * 9 / 10;
			displayWidth = displayHeight * w / h;
		}
		android.view.ViewGroup.LayoutParams layout = controlPanel
				.getLayoutParams();
		// The control panel takes all height left below the image.
		layout.height = dm.heightPixels-displayHeight;
		controlPanel.setLayoutParams(layout);
		// If the file cannot be read, initViews returns before the image size and button listeners
		// are set.
		try (InputStream in = getContentResolver().openInputStream(Uri.fromFile(new File(filePath)))) {
			sourceBitmap = BitmapFactory.decodeStream(in);

		} catch (IOException e) {

			e.printStackTrace();
			return;
		}

		imageLayoutParams = sourceImageView.getLayoutParams();
		imageLayoutParams.width = displayWidth;
		imageLayoutParams.height = displayHeight;
		sourceImageView.setLayoutParams(imageLayoutParams);

		// The shown image is a mutable copy, so drawing on it leaves sourceBitmap unchanged.
		workingBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
		sourceImageView.setImageBitmap(workingBitmap);
		// A 1x1 bitmap kept for later use and recycled with the others in onDestroy.
		placeholderBitmap = Bitmap.createBitmap(1, 1,
				Bitmap.Config.RGB_565);
		
		backButton.setOnTouchListener(new WatershedBackTouchListener(this));
		rotateButton.setOnTouchListener(new WatershedRotateTouchListener(this));
		regButton.setOnTouchListener(new WatershedChooseTypeTouchListener(this));
	}

	private void startDetection() {
		AsyncWorker aw = new WatershedQueryTask(this);
		busy = true;
		// The query task and the scan animation thread run at the same time.
		aw.execute2(new HashMap<String, Object>());
		Thread t = new Thread(new WatershedScanAnimRunnable(this));
		t.start();
	}

	/**
	 * The flag is cleared first so the next pending action defaults to detection; dialog 13 shows
	 * the upload-request message.
	 */
	private void queryManually() {
		manualQuery = false;
		AsyncWorker aw = new WatershedUploadTask(this);
		showDialog(13);
		aw.execute2(new HashMap<String, Object>());
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		// Ids 3, 10 and 13 give progress dialogs with different messages, 12 gives an alert, and
		// any other id returns null.
		switch (id) {
		case 3:
			// 创建ProgressDialog对象
			dialog = new ProgressDialog(this);
			try {
				// 设置ProgressDialog 提示信息
				((ProgressDialog) dialog).setMessage("向服务器查询,请稍候...");
			} catch (Exception e) {
				final Writer result = new StringWriter();
				final PrintWriter printWriter = new PrintWriter(result, true);
				e.printStackTrace(printWriter);
				Log.i("ProgressDialog error:", result.toString());

			}
			break;

		case 10:
			// 创建ProgressDialog对象
			dialog = new ProgressDialog(this);
			try {
				// 设置ProgressDialog 提示信息
				((ProgressDialog) dialog)
						.setMessage("正在将衣服从背景中分割出来,红色部分就是要识别的衣服,请稍候...");
			} catch (Exception e) {
				final Writer result = new StringWriter();
				final PrintWriter printWriter = new PrintWriter(result, true);
				e.printStackTrace(printWriter);
				Log.i("ProgressDialog error:", result.toString());

			}
			break;

		case 12:
			// No alert is built for an activity that is finishing, so null is returned then.
			if (!this.isFinishing())
			{
				// 创建提示对话框
				 dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.client)
						.setIcon(R.drawable.icon)
						.setMessage(R.string.clientok)
						.setPositiveButton("确定",
								new WatershedDismissListener(this)).create();
			}
			break;
		case 13:
			// 创建ProgressDialog对象
			dialog = new ProgressDialog(this);
			try {
				// 设置ProgressDialog 提示信息
				((ProgressDialog) dialog).setMessage("向服务器提交人工查找请求,请稍候...");
			} catch (Exception e) {
				final Writer result = new StringWriter();
				final PrintWriter printWriter = new PrintWriter(result, true);
				e.printStackTrace(printWriter);
				Log.i("ProgressDialog error:", result.toString());

			}
			break;
		default:

		}
		return dialog;

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Rotates around the image centre, stores the new image in sourceBitmap as well, and recycles
	 * src when a new bitmap was made. If angle is 0, src is null or memory runs out, src comes
	 * back unchanged.
	 */
	public Bitmap rotateBitmap(Bitmap src, int angle) {
		if (angle != 0 && src != null) {
			Matrix m = new Matrix();
			m.setRotate(angle, (float) src.getWidth() / 2,
					(float) src.getHeight() / 2);
			try {
				sourceBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
						src.getHeight(), m, true);
				// 生成了新图像时回收旧图像
				if (src != sourceBitmap) {
					src.recycle();
					src = sourceBitmap;
				}
			} catch (java.lang.OutOfMemoryError e) {

			}
		}
		return src;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A non-empty pendingAction triggers exactly one manual query or detection run.
		if(!"".equals(pendingAction))
		{
			 
			if (manualQuery) {
				queryManually();
			}
			else
			{
				WatershedActivity.currentAction = pendingAction;
				startDetection();
			}
			// Cleared so a later resume does not repeat the same action.
			pendingAction="";
		}
	}

	@Override
	public void onDestroy() {
		// All five bitmap fields go to ImageUtils.recycle before super.onDestroy.
		ImageUtils.recycle(sourceBitmap);
		ImageUtils.recycle(workingBitmap);
		ImageUtils.recycle(resultBitmap);
		ImageUtils.recycle(maskBitmap);
		ImageUtils.recycle(placeholderBitmap );

		super.onDestroy();
	}

}
