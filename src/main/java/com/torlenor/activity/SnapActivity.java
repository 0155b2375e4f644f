/*
 * Portrait, full-screen camera capture screen. The SurfaceView's holder calls back into this
 * class, which opens the camera in surfaceCreated, sizes and starts the preview in surfaceChanged,
 * and releases it in surfaceDestroyed or onPause. An OrientationListener keeps rotation updated
 * from the sensor while rotationEnabled is true. takePicture hands three callbacks to the camera.
 * PictureSaveCallback decodes the JPEG, applies rotation, saves it under an MD5-based name,
 * records it in the database if new, then opens WatershedActivity with the file name and size
 * before releasing the camera and finishing.
 */
package com.torlenor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torlenor.util.AppConfig;
import com.torlenor.core.DbHelper;
import com.torlenor.core.ImageUtils;
import com.torlenor.ui.ViewfinderView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SnapActivity extends Activity implements SurfaceHolder.Callback
{

	/** 图像获取预览SurfaceView */
	private SurfaceView surfaceView;
	/** SurfaceHolder */
	private SurfaceHolder surfaceHolder;
	/** 相机当前的状态 */
	private boolean previewing = false;
	/** 返回按钮 */
	TextView backButton;
	/** “照相”按钮 */
	TextView takePictureButton;
	/** 相机按钮 */
	TextView cameraButton;
	/** Camera 对象 */
	private Camera camera;
	/** 自动聚焦完成后的回调处理函数 */
	private AutoFocusCallback autoFocusCallback = new SnapAutoFocusCallback(this);
	/** 拍摄的图像数据 */
	private Bitmap photoBitmap;
	/** 拍摄图像数据保存到SD卡的文件名 */
	private String savedFileName;
	/** 文字提示区域 */
	TextView infoText;
	/** 上下文环境 */
	private Context context;
	/** 阴影遮罩视图 */
	private ViewfinderView viewfinderView;
	/** 用于显示的矩形框 */
	private ImageView rectImage;
	/** 控制面板布局 */
	private LinearLayout controlPanel;
	/** 拍摄快照矩形区域 */
	public static Rect previewRect;
	/** 方向旋转事件监听器 */
	private OrientationListener orientationListener;
	
	/**
	 * Passed unchanged to saveCloth with each new record; nothing in this class assigns a new
	 * value.
	 */
	private String place = "";
	private String latitude = "0";
	private String longitude = "0";
	
	

	/** 照片拍照后的方向 */
	int rotation = 0;
	/** 图像旋转使能控制 */
	boolean rotationEnabled = true;
	
	/** 定义照相时的回调函数 */
	ShutterCallback shutterCallback = new SnapShutterCallback(this);
	/** 定义照相时的回调函数 */
	PictureCallback rawPictureCallback = new SnapPictureCallback(this);
	/** 定义照片拍照后的保存回调函数 */
	PictureCallback jpegCallback = new PictureSaveCallback();

	/***
	 * 应用启动入口
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			// Some devices reject the portrait request with a RuntimeException; it is logged and
			// startup continues.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} catch (RuntimeException e)
		{
			Log.d("SnapActivity:", "Cannot set ORIENTATION_PORTRAIT", e);
		}

		// This will request to make Android no title bar by default
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// This will request to make Android no notify bar by default
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must come before setContentView, otherwise the platform throws.
		setContentView(R.layout.snap);

		
		// initViews looks up views, so it needs the layout set just above.
		initViews();
	}
	/**
	 * 初始化视图及事件处理
	 */
	private void initViews()
	{
		context = this;
		infoText = (TextView) findViewById(R.id.previewinfo);

		backButton = (TextView) findViewById(R.id.btnBack);
		takePictureButton = (TextView) findViewById(R.id.btnTakePicture);
		
		cameraButton = (TextView) findViewById(R.id.btnCamera);
		controlPanel = (LinearLayout) findViewById(R.id.control_panel);
		rectImage = (ImageView) findViewById(R.id.imgRect);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		// 创建方向事件监听
		orientationListener = new OrientationListener(this);
		// 启用方向事件监听
		if (orientationListener.canDetectOrientation())
		{
			// The listener is enabled here only when a sensor is present, but onResume and onPause
			// enable and disable it on every pass.
			orientationListener.enable();
		} else
		{
			Toast.makeText(this, "Can't Detect Orientation!", Toast.LENGTH_LONG)
					.show();

		}
		
		backButton.setOnTouchListener(new SnapBackTouchListener(this));
		takePictureButton.setOnTouchListener(new SnapCaptureTouchListener(this));
		cameraButton.setOnTouchListener(new SnapRegTouchListener(this));
		
		
		surfaceView = (SurfaceView) findViewById(R.id.sfvCamera);
		
		// Only registers the holder callback; the camera itself is opened later, when the surface
		// exists and surfaceCreated runs.
		setupSurface();
	}

	
	/**
	 * surfaceCreated：创建时被调用 参数：holder：预览数据 
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		System.out.println("surfaceCreated");
		try
		{
			// An already open camera is reused; releaseCamera sets the field to null, so the next
			// surface creation opens a fresh one.
			if (camera == null)
			{
				// 获取Camera对象
				camera = Camera.open();
			}
			if (camera != null)
			{
				// 设置Camera预览显示
				camera.setPreviewDisplay(holder);

			}
		} catch (IOException|RuntimeException e)
		{
			// Any failure opening the camera or attaching the preview releases whatever was opened
			// and closes the screen.
			Toast.makeText(this, "打开相机失败,请稍后再试或者重启手机！", Toast.LENGTH_SHORT)
					.show();
			releaseCamera();
			finish();
		} 
		catch (Exception e)
		{
			Toast.makeText(this, "打开相机失败,请稍后再试或者重启手机！", Toast.LENGTH_SHORT)
					.show();
			releaseCamera();
			finish();
		}
	}

	/**
	 * surfaceChanged：当预览的大小发生变化的时候调用 
	 * 参数：
	 * holder：预览数据 
	 * format：预览数据格式，是否是yuv等
	 *  w：宽度
	 *   h：高度
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	{
		System.out.println("surfaceChanged");
		if (camera != null)
		{
			// 获取Camera参数设置对象
			Camera.Parameters parameters = camera.getParameters();
			// Screen size in pixels, used below to pick a preview size and to size the control
			// panel.
			DisplayMetrics dm = new DisplayMetrics();  
			getWindowManager().getDefaultDisplay().getMetrics(dm);  
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			
			// Each supported size whose short side equals the screen width and whose long side
			// fits the screen height sets w to the short side and h to the long side, so the last
			// match wins. For example, on a 720x1280 screen a 1280x720 size gives w=720 and
			// h=1280. With no match, w and h keep the surface's own values.
			for (Camera.Size s : parameters.getSupportedPreviewSizes())
			{
				if (s.width > s.height)
				{
					if (s.height == screenWidth && s.width<=screenHeight)
					{
						w = s.height;
						h = s.width;
					}
				}
				else
				{
					if (s.width == screenWidth && s.height<=screenHeight)
					{
						w = s.width;
						h = s.height; 
					}
				}
				Log.i("Camera SupportedPreviewSizes:", ""+s.width+","+s.height);
			}
			// The preview must be stopped before its size and parameters change.
			if (previewing)
			{
				camera.stopPreview();
				previewing = false;

			}
			// 获取显示方向，以便根据实际情况确定预览的宽和高是否需要互换
			WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);  
			Display display = windowManager.getDefaultDisplay(); 
			// Upright portrait passes the long side first, matching the landscape sizes the camera
			// lists (1280x720 in the example), and turns the preview 90 degrees to stand upright.
			if (display.getRotation() == Surface.ROTATION_0)
			{
				// 如果方向为竖直的，则宽*高，变为高*宽
				parameters.setPreviewSize(h, w);
				// 设置预览时的角度(相对于水平位置为基准)
				camera.setDisplayOrientation(90);
			}
			if (display.getRotation() == Surface.ROTATION_90)
			{
				// 如果方向为90度的，则宽*高，不变
				parameters.setPreviewSize(w, h);
			}
			if (display.getRotation() == Surface.ROTATION_180)
			{
				// 180度的，则宽*高，变为高*宽
				parameters.setPreviewSize(h, w);
			}
			if (display.getRotation() == Surface.ROTATION_270)
			{
				// 270度的，则宽*高，不变
				parameters.setPreviewSize(w, h);
				// At 270 degrees the preview is turned 180 degrees.
				camera.setDisplayOrientation(180);
			}
		
		
			// 设置实际显示的高
			ViewGroup.LayoutParams layout = surfaceView.getLayoutParams();
			// Only the height changes; the surface and the viewfinder share this one params
			// object, so both get height h.
			layout.height = h;
			
			surfaceView.setLayoutParams(layout);
			viewfinderView.setLayoutParams(layout);

			
				
			// Static, so other classes can read the capture rectangle: the bounds of rectImage
			// from its latest layout, relative to its parent.
			previewRect = new Rect();
			previewRect.left = rectImage.getLeft();
			previewRect.top = rectImage.getTop();
			previewRect.right = rectImage.getRight();
			previewRect.bottom = rectImage.getBottom();
				
			
			ViewGroup.LayoutParams panelLayout = controlPanel.getLayoutParams();
			// The panel grows to fill the screen below the preview but never shrinks. For example,
			// a 1920-pixel screen with h=1280 gives 640.
			if (panelLayout.height < (dm.heightPixels-h))
			{
				panelLayout.height = dm.heightPixels-h;
				controlPanel.setLayoutParams(panelLayout);
			}
			// 设置Camera参数
			try{
				// Rejected parameters are only logged, and the preview is still started with
				// whatever the camera accepts.
				camera.setParameters(parameters);
			}catch(Exception ex){
				Log.d("SnapActivity:", "Cannot set camera Parameters", ex);
			}
			
			// 设置预览
			try{
				camera.startPreview();
				previewing = true;
			}catch(Exception ex){
				Log.d("SnapActivity:", "Cannot start preview", ex);
			}
			
		}
	}

	/**
	 * surfaceDestroyed：销毁时被调用
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		try
		{
			System.out.println("surfaceDestroyed");
			// The camera is released whenever the surface goes away, so a newly created surface
			// reopens it in surfaceCreated.
			if (camera != null)
			{
				// Call stopPreview() to stop updating the preview surface.
				camera.stopPreview();
				// Call release() to release the camera for use by
				// other applications.
				camera.release();
				camera = null;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume()
	{

		super.onResume();
		// Listens again to the orientation sensor that onPause let go; a device without one
		// ignores this.
		orientationListener.enable();
	}

	@Override
	protected void onPause()
	{
		// The camera is released before the activity pauses so other apps can use it, and the
		// sensor listener stops until onResume.
		releaseCamera();
		orientationListener.disable();
		super.onPause();
	}

	/***
	 * 释放Camera占用资源
	 */
	final void releaseCamera()
	{
		try
		{
			if (camera != null)
			{
				// The preview is stopped only if it is running, and the field is cleared so every
				// later null check skips the old camera. Exceptions are printed here and never
				// reach the caller.
				if (previewing)
				{
					camera.stopPreview();
					previewing = false;
				}
				// Call release() to release the camera for use by
				// other applications.
				camera.release();
				camera = null;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/***
	 * 创建SurfaceHoler并加入回调接口以截获Camera预览数据
	 */
	private void setupSurface()
	{
		surfaceHolder = surfaceView.getHolder();

		surfaceHolder.addCallback(this);

		// Push buffers were required for camera previews on old API levels; newer platforms ignore
		// this setting.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/***
	 * 调用Camera对象的takePicture(拍照)方法,需要三个参数，这三个参数都称为Camera的回调方法。
	 * 1，shutterCallback:当拍照动作被触发，会执行这个回调。 2，rawPictureCallback：获得raw图像数据
	 * 。 3，jpegCallback:创建jpeg图像文件
	 */
	final void takePicture()
	{

		// Does nothing while no camera is open; the third callback, PictureSaveCallback, receives
		// the JPEG bytes.
		if (camera != null)
		{
			camera.takePicture(shutterCallback, rawPictureCallback,
					jpegCallback);
		}

	}

	/***
	 * 判断SD卡是否已挂载
	 */
	final boolean isSdCardMounted()
	{
		// True only when external storage reports the mounted state.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/***
	 * 类实现了PictureCallback接口，使用该类保存拍照完成后数据。
	 */
	public class PictureSaveCallback implements PictureCallback
	{
		/**
		 * onPictureTaken(byte[] data, Camera camera) -- 获取照片成功后该方法会被调用
		 * 参数：data：照片数据 camera：摄像头数据
		 */
		@Override
		public void onPictureTaken(byte[] data, Camera camera)
		{
			// 将JPEG字节数组解码成Bitmap图像
			try
			{
			// Decoding errors, including running out of memory, are printed; saving and the next
			// screen only run when photoBitmap is non-null.
			photoBitmap = ImageUtils.decodeBytes(data);

			
			} 
			catch (RuntimeException ex)
			{
				ex.printStackTrace();
			} 
			catch (OutOfMemoryError ex)
			{
				ex.printStackTrace(); 
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		
			if (photoBitmap != null)
			{
				// 处理不同型号的手机旋转方向的问题
				if (rotation!=0)
				{
					// rotation comes from computeRotation, so it is 0, 90, 180 or 270.
					photoBitmap = ImageUtils.rotate(photoBitmap, rotation);
				}
				// Lets OrientationListener update rotation again.
				rotationEnabled = true;

				
				// 保存文件

				savedFileName = AppConfig.imageDir
						+ ImageUtils.md5(ImageUtils.toJpegBytes(photoBitmap))
						+ ".jpg";
				// The name is the MD5 of the re-encoded JPEG, so the same picture always maps to
				// the same file, and existsCloth below skips a second record for it.
				String ret = ImageUtils.saveBitmap(AppConfig.imageDir,
						savedFileName, photoBitmap);

				Log.i("bitmap:", "saveFile2SDCard");

				Toast.makeText(context, ret, Toast.LENGTH_SHORT).show();
				// Success is detected by the exact returned message text; any other text means the
				// save failed, and only the toast is shown.
				if (ret.equals("保存成功"))
				{
					DbHelper dbHelper = new DbHelper(context);
					// 首先判断本地数据中是否存在这条记录,如果存在,则跳过
					if (!dbHelper.existsCloth(savedFileName))
					{
						// The timestamp has minute precision, and place and coordinates come from
						// the fields above.
						dbHelper.saveCloth("", "", "未识别衣服", "", "", "", "", savedFileName,
								new SimpleDateFormat("yyyy-MM-dd HH:mm")
										.format(new Date()),place,latitude,longitude);
						
					}
					dbHelper.close();
					// 启动分水岭界面
					Intent intent = new Intent();
					intent.putExtra("filename", savedFileName);
					// Width and height are sent as strings because WatershedActivity parses them
					// with Integer.parseInt.
					intent.putExtra("w", String.valueOf(photoBitmap.getWidth()));
					intent.putExtra("h",
							String.valueOf(photoBitmap.getHeight()));

					intent.setClass(context, WatershedActivity.class);
					startActivity(intent);
				}

				// The bitmap can be recycled here because only its file name and size were passed
				// on.
				ImageUtils.recycle(photoBitmap);
				// 释放相机资源
				releaseCamera();
				// 快照后退出拍照界面
				finish();


			}

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * If current is known and within 50 degrees of orientation (measured around the circle),
	 * current is kept; otherwise orientation is rounded to the nearest multiple of 90. Either way,
	 * 90 is added modulo 360. With current 0: orientation 30 or 350 stays near 0 and gives 90;
	 * orientation 100 rounds to 90 and gives 180.
	 */
	private static int computeRotation(int orientation, int current) {
	       boolean changed = true;
	       if (current != OrientationEventListener.ORIENTATION_UNKNOWN) {
	           // 与当前方向相差小于50度时保持当前方向
	           final int distance = Math.abs(orientation - current);
	           if (Math.min(distance, 360 - distance) < 50) {
	               changed = false;
	           }
	       }

	       return changed
	               ? ((orientation + 45) / 90 * 90 % 360 + 90) % 360
	               : (current + 90) % 360;
	   }
	/**
	 * 设置照片方向的时间监听处理事件
	 */
	class OrientationListener extends OrientationEventListener
	{

		public OrientationListener(Context context)
		{
			super(context);
		}
        
		@Override
		public void onOrientationChanged(int orientation)
		{
			// An unknown reading (device lying flat) is treated as 0, which yields 90.
			if(orientation==OrientationEventListener.ORIENTATION_UNKNOWN)
			{
				orientation=0;
			}
			if (rotationEnabled)
			{
			   // current is always passed as 0, so readings within 50 degrees of 0 always give 90.
			   rotation= computeRotation( orientation,  0);
			}

		}

	}
}
