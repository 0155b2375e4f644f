/*
 * Shows one image picked by the "filename" intent extra. With no extra, it reads the stored done
 * result from DbHelper and loads it through ShowImageLoadTask. A value starting with "http" in any
 * case loads through ShowImagePathTask. Any other value is decoded as a local file straight into
 * the ImageView. Share SDK callbacks are packed into Messages and sent to handler, whose
 * handleMessage builds a toast from them. The share button gets a save listener, or a "view
 * result" listener when database data was loaded.
 */
package com.torlenor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.torlenor.core.AsyncWorker;
import com.torlenor.core.DbHelper;
import com.torlenor.core.MatrixTouchListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * 显示图像Activity，可以
 * 1、显示本地保存的照片
 * 2、显示网络下载的图片
 * 3、显示本地数据库中保存的人工查找结果
 */
public class ShowImageActivity extends Activity implements Handler.Callback,PlatformActionListener {
	/**
	 * Created in onCreate with this activity as its Callback, so messages from the three listener
	 * methods come back to handleMessage.
	 */
	Handler handler; 
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
    	// arg1 holds the outcome code (1 here for success), arg2 the SDK action and obj the
    	// platform; handleMessage reads all three.
    	Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		handler.sendMessage(msg);
    }

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		    // The stack trace is printed first, then the same message shape is sent with outcome
		    // code 2.
		    t.printStackTrace();
		    Message msg = new Message();
			msg.arg1 = 2;
			msg.arg2 = action;
			msg.obj = platform;
			handler.sendMessage(msg);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		    // Outcome code 3 marks a cancelled share.
		    Message msg = new Message();
			msg.arg1 = 3;
			msg.arg2 = action;
			msg.obj = platform;
			handler.sendMessage(msg);
	}
	/**
	 * Codes 1, 2 and 5 to 9 have names; 3, 4 and any other value give "UNKNOWN".
	 */
	public static String getActionName(int action) {
		String name="UNKNOWN";
		
		switch (action) {
		case 1:
			name="ACTION_AUTHORIZING"; 
			break;
		case 2:
			name= "ACTION_GETTING_FRIEND_LIST";
			break;
		case 5:
			name= "ACTION_SENDING_DIRECT_MESSAGE";
			break;
		case 6:
			name= "ACTION_FOLLOWING_USER";
			break;
		case 7:
			name= "ACTION_TIMELINE";
			break;
		case 8:
			name= "ACTION_USER_INFOR";
			break;
		case 9:
			name= "ACTION_SHARE";
			break;
		}
		
		return name;
	}
	
    @Override
	public boolean handleMessage(Message msg) {
    	Platform plat = (Platform) msg.obj;
    	// This name is the toast text only when arg1 is outside 1..3; for example arg1=0 with
    	// arg2=9 shows "ACTION_SHARE".
    	String text = getActionName(msg.arg2);
		switch(msg.arg1) {
			case 1: {
				// 成功
				text = plat.getName() + " 分享成功";
			}
			break;
			case 2: {
				// 失败
				text = plat.getName() + " 分享失败";
			}
			break;
			case 3: {
				// 取消
				text = plat.getName() + " 分享取消";
			}
			break;
		}

		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		
		// Returning false lets the Handler also run its own handleMessage, which does nothing for
		// a plain Handler like the one built in onCreate.
		return false;
	}

	/** 本地中保存的查找结果 */
    String[] localData=null;
	
	/**
	 * Used both as the layout to inflate and as the id of the notification cancelled when the
	 * database record is gone.
	 */
	static int layoutResId=R.layout.show_image;
	/** 显示图像的ImageView */
    ImageView imageView;
    /** 用于显示的Bitmap数据 */
	Bitmap bitmap;
	/** 返回按钮 */
	private ImageView goBackView;
	/** 分享按钮LayoutVIew */
	LinearLayout shareButton;
	/** 分享按钮标签 */
	private TextView shareLabel;
	String imagePath;
	NotificationManager notificationManager;
    Context context;
    Runnable refreshRunnable = new ShowImageRunnable(this);
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        // Kept so handleMessage and the helper classes that receive this activity can build
        // toasts.
        context=this;
        setContentView(layoutResId);

        imageView = (ImageView) findViewById(R.id.image);
        
        
        handler= new Handler(this);
        
        // Null selects the database path, a value starting with "http" selects the network path,
        // and anything else is treated as a file path.
        String fileName=getIntent().getStringExtra("filename");
        //返回按钮
        goBackView=(ImageView) findViewById(R.id.mysc_goback);
        goBackView.setOnClickListener(new ShowImageBackClickListener(this));
       
        
        if(fileName==null)
        {
			DbHelper dbHelper=new DbHelper(this);
			localData=dbHelper.getDoneResult();
			dbHelper.close();
			// localData must hold at least three entries; a null in any of the first three counts
			// as a deleted record, so the user is told and the activity closes.
			if(null==localData[0]||null==localData[1]||null==localData[2])
			{
				Toast.makeText(context,"本地数据库中的相关数据已被删除,读取人工查找结果失败！", Toast.LENGTH_SHORT).show();
				notificationManager= (NotificationManager) ShowImageActivity.this.getSystemService(ShowImageActivity.this.NOTIFICATION_SERVICE);
				//取消通知栏
				notificationManager.cancel(layoutResId);
				ShowImageActivity.this.finish();
				
			}else{
				// 开启加载界面
				AsyncWorker asyncWorker = new ShowImageLoadTask(this);
				
				// Dialog id 3 is the "downloading" progress dialog built in onCreateDialog; it is
				// shown before the task starts.
				showDialog(3);
				asyncWorker.execute2(new HashMap<String, Object>());
			}
        }
        else if(fileName.toLowerCase().indexOf("http") == 0) {
			// 开启网络图片加载
			AsyncWorker asyncWorker = new ShowImagePathTask(this,fileName);
			
			showDialog(3);
			asyncWorker.execute2(new HashMap<String, Object>());
        } else {      
            // RGB_565 uses 2 bytes per pixel instead of 4, halving memory, and purgeable plus
            // input-shareable let the system reclaim the decoded pixels.
            Options option = new Options();
            option.inPurgeable = true;
            option.inInputShareable = true;
            option.inPreferredConfig = Bitmap.Config.RGB_565;
            
            try {
            	
            	// inNativeAlloc is set by reflection; if the field is missing or cannot be set,
            	// the exception is printed and decoding goes on with the other options.
            	Field f = Options.class.getField("inNativeAlloc");
            	f.setBoolean(option, true);
            	
            } catch (IllegalArgumentException e1) {
    			e1.printStackTrace();
    		} catch (SecurityException e1) {
    			e1.printStackTrace(); 
    		} catch (IllegalAccessException e1) {
    			e1.printStackTrace();
    		} catch (NoSuchFieldException e1) {
    			e1.printStackTrace();
    		}
            // The stream is closed automatically; if opening fails, bitmap stays null and the
            // ImageView is given null.
            try (FileInputStream in = new FileInputStream(fileName)) {
    			bitmap=BitmapFactory.decodeStream(in, null, option);
    		
    			
    		} catch (IOException e) {
    			
    			e.printStackTrace();
    		}
    		
            imageView.setImageBitmap(bitmap);
            
        }
        //图片浏览的触摸处理
        imageView.setOnTouchListener(new MatrixTouchListener());
        shareButton=(LinearLayout) this.findViewById(R.id.btnShare);
		shareLabel=(TextView) this.findViewById(R.id.tbShare);
		// localData is non-null only on the database path, so only that path gets the search
		// listener; on the network path the save listener receives the URL as fileName.
		if(localData==null)
		{
			shareButton.setOnTouchListener(new ShowImageSaveTouchListener(this,fileName));
	
		}else{
			
			
			shareLabel.setText("查看识别结果");
			shareButton.setOnTouchListener(new ShowImageSearchTouchListener(this));
			
		}
    }
  
   
    @Override
	protected Dialog onCreateDialog(int id) {
		
    	
    	Dialog dialog=null;
    	
		// Only id 3 builds a dialog; any other id returns null.
		switch(id){
	    
        case 3:
            //创建ProgressDialog对象
            dialog= new ProgressDialog(this);
            try {
                // 设置ProgressDialog 提示信息
                ((ProgressDialog) dialog).setMessage("下载数据中,请稍候...");
            } catch (Exception e) {
            	// A failure while setting the message is logged at info level with its full stack
            	// trace instead of being thrown.
            	final Writer result = new StringWriter();
                final PrintWriter printWriter = new PrintWriter(result,true);
                e.printStackTrace(printWriter); 
                Log.i("ProgressDialog error:",result.toString());
            	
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

}
