/*
 * Runs the photo comparison started from a search row. In the background it fetches the model
 * product's detail and downloads its logo into the adapter's shared photo field. On the handler
 * side it builds a 640 by 812 share card: the user's photo beside the model photo, a random
 * similarity score with a caption, and fixed artwork. The card is saved under the image directory
 * and opened in ShowImageActivity. The photo field is written by the background step, replaced
 * with a cropped version, and then recycled, so each comparison fetches it again.
 */
package com.torlenor.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Message;
import android.widget.Toast;

import com.torlenor.activity.R;
import com.torlenor.activity.ShowImageActivity;
import com.torlenor.api.DataRequests;
import com.torlenor.bean.ProductDetailBean;
import com.torlenor.core.AsyncWorker;
import com.torlenor.core.ImageUtils;
import com.torlenor.util.AppConfig;
import com.torlenor.util.FileUtils;
import com.torlenor.util.ImageUrlBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

class CompareTask extends AsyncWorker
{
	final PkClickListener clickListener;
	CompareTask(PkClickListener clickListener){
		this.clickListener = clickListener;
	}
	@Override
	public Object doInBackground(Map<String, String> paramMap) 
	{
		// Stays "Error" unless both the detail request and the logo download return non-null;
		// handleMessage looks for the exact string "Success" in message.obj.
		String result = "Error";
		ProductDetailBean modelProduct = DataRequests.getProductDetail(clickListener.adapter.activity, paramMap);
		if (modelProduct != null)
		{
			String logoUrl = ImageUrlBuilder.buildUrl(modelProduct.getLogo(), 3);
			clickListener.adapter.photo = ImageUrlBuilder.fetchBitmap(logoUrl);
			if (clickListener.adapter.photo != null)
			{
				result = "Success";
			}
		}
		return result;
	}
	
	@Override
	public void handleMessage(Message message) 
	{
		// The wait dialog opened by PkClickListener is removed first, so it closes on every path,
		// including the early return below.
		clickListener.adapter.activity.removeDialog(15);
		
		if ("Success".equals(message.obj))
		{
			// fileName is the path of the user's photo. If that file is missing,
			// nothing is drawn and no toast shows.
			Bitmap userBitmap = null;
			//获取用户照片
			try (InputStream in = clickListener.adapter.activity.getContentResolver().openInputStream(Uri.fromFile(new File(clickListener.adapter.fileName))))
			{
				userBitmap = BitmapFactory.decodeStream(in);
			} catch (IOException e1) {
				e1.printStackTrace();
				return;
			}
			// The result is drawn at 35,195 inside the white 280 by 370 card at 30,190, which
			// leaves a 5-pixel border when it is 270 by 360.
			Bitmap photoSrc = ImageUtils.cropCenter(userBitmap, 270F, 360F);
			
			//随机生成相似度
			float pkValue = Math.round(Math.random() * 320 + 600) / 10F;
			
			Bitmap bgBitmap = BitmapFactory.decodeResource(clickListener.adapter.activity.getResources(), R.drawable.face_star_compare_result_bg);
			// Scaled heights keep each image's aspect ratio using integer math; e.g. a 1080 by
			// 1350 background becomes 640 by 800.
			Bitmap bgBitmapScaled = ImageUtils.scale(bgBitmap, 640, 640 * bgBitmap.getHeight() / bgBitmap.getWidth());
			Bitmap qrBitmap = BitmapFactory.decodeResource(clickListener.adapter.activity.getResources(), R.drawable.qrcode);
			Bitmap qrBitmapScaled = ImageUtils.scale(qrBitmap, 100, 100 * qrBitmap.getHeight() / qrBitmap.getWidth());
			Bitmap logoBitmap = BitmapFactory.decodeResource(clickListener.adapter.activity.getResources(), R.drawable.icon);
			Bitmap logoBitmapScaled = ImageUtils.scale(logoBitmap, 40, 40 * logoBitmap.getHeight() / logoBitmap.getWidth());
			Bitmap pkBitmapScaled = ImageUtils.scale(BitmapFactory.decodeResource(clickListener.adapter.activity.getResources(), R.drawable.ic_pk), 100, 100);
			// The field now holds the cropped model photo, which is drawn at 335,195 in the right
			// card and recycled at the end.
			clickListener.adapter.photo = ImageUtils.cropCenter(clickListener.adapter.photo, 270F, 360F);
			
			//拼凑图像，生成一个新的bitmap
			Bitmap finalBitmap;
			finalBitmap = Bitmap.createBitmap(640, 812, Bitmap.Config.ARGB_8888);
			if (finalBitmap != null && !finalBitmap.isRecycled())
			{
				Canvas bitmapCanvas = new Canvas(finalBitmap);
				bitmapCanvas.drawColor(Color.TRANSPARENT);				
				Paint paint = new Paint();
				paint.setTypeface(Typeface.create("黑体",Typeface.NORMAL));  
				paint.setTextSize(35);
				//畫背景
				if (bgBitmapScaled != null && !bgBitmapScaled.isRecycled())
				{
					bitmapCanvas.drawBitmap(bgBitmapScaled, 0F, 0F, paint);
				}
				//画logo
				if (logoBitmapScaled != null && !logoBitmapScaled.isRecycled())
				{
					bitmapCanvas.drawBitmap(logoBitmapScaled, 30F, 5F, paint);
				}
				
				//画userImage-背景 底
				paint.setColor(Color.WHITE);
				//左bg矩形
				RectF rf1 = new RectF(30F,190F,310F,560F);
				// The white color set just above fills both photo cards and also the QR backing,
				// so it must be set before them and changed for the text only afterwards.
				bitmapCanvas.drawRoundRect(rf1, 10, 10, paint);
				//右bg矩形
				RectF rf2 = new RectF(330F,190F,610F,560F);
				bitmapCanvas.drawRoundRect(rf2, 10, 10, paint);
				
				//画userImage-用户相片
				if (photoSrc != null && !photoSrc.isRecycled())
				{
					bitmapCanvas.drawBitmap(photoSrc, 35F, 195F, paint);
				}
				
				//画praiseImage-模特相片
				if (clickListener.adapter.photo != null && !clickListener.adapter.photo.isRecycled())
				{
					bitmapCanvas.drawBitmap(clickListener.adapter.photo, 335F, 195F, paint);
				}
				
				//画中间的pk按钮
				if (pkBitmapScaled != null && !pkBitmapScaled.isRecycled())
				{
					// The 100 by 100 PK icon at x 270 spans 270 to 370, which centers it
					// horizontally on the 640-wide canvas between the two cards.
					bitmapCanvas.drawBitmap(pkBitmapScaled, 270F, 335F, paint);
				}
				
				//画qr底板
				RectF rf3 = new RectF(30F,680F,140F,790F);
				// The QR backing is a 110-pixel square at 30,680, and the 100-wide QR code sits 5
				// pixels inside it.
				bitmapCanvas.drawRoundRect(rf3, 10, 10, paint);
				//画qr
				if (qrBitmapScaled != null && !qrBitmapScaled.isRecycled())
				{
					bitmapCanvas.drawBitmap(qrBitmapScaled, 35F, 685F, paint);
				}
								
				//draw the Text
				paint.setColor(0x74624C00);
				bitmapCanvas.drawText("无忧衣服识别", 70, 40, paint);
				bitmapCanvas.drawText("我的照片", 100, 610, paint);
				bitmapCanvas.drawText("模特照", 420, 610, paint);
				bitmapCanvas.drawText("快来下载无忧衣服识别", 150, 725, paint);
				bitmapCanvas.drawText("看看你和模特比谁更有型！", 150, 765, paint);
				
				
				
				String pkMessage = "";
				// pkValue is a value in [600, 920) rounded and divided by 10, so it runs from 60.0
				// to 92.0 with one decimal; e.g. a random 0.5 gives 760, then 76.0, which picks
				// the second message.
				if(pkValue<70)
				{
					pkMessage="囧，摆POS很重要，用力！";
				} 
				else if(70<=pkValue && pkValue<80)
				{
					pkMessage="布死痕像啊~绳命作弄人:(";
				}
				else if(80<=pkValue && pkValue<88)
				{
					pkMessage="纳尼，还没人跟你要签名？怎么可能！";
				}
				else if(88<=pkValue)
				{
					pkMessage="肿么能这么靓捏！";
				}				
				// The x start centers the message by assuming 35 pixels per character at text size
				// 35, then adds 15; e.g. an 8-character message gives (640 - 280) / 2 + 15 = 195.
				// It must be drawn before the size is raised to 45.
				bitmapCanvas.drawText(pkMessage, (640 - pkMessage.length() * 35) / 2 + 15, 150, paint);
				paint.setColor(0xFFFF4500);
				paint.setTextSize(45);
				bitmapCanvas.drawText("相似度：" + String.valueOf(pkValue) + "%", 170, 100, paint);
				
				//save all clip 
				bitmapCanvas.save(Canvas.ALL_SAVE_FLAG);
				
				//store for cache 
				Bitmap bitmapForCache = finalBitmap;
			    // The file is named from ImageUtils.md5 of the card's JPEG bytes, so identical
			    // bytes give the same path, and saveBitmap skips writing when that file already
			    // exists.
			    final String fileName=AppConfig.imageDir+ImageUtils.md5(ImageUtils.toJpegBytes(bitmapForCache))+".jpg";
			    clickListener.adapter.saveBitmap(bitmapForCache, fileName, 85);
			    // saveBitmap deletes the file after a write error, so the viewer only opens for a
			    // file that was written or was already there.
			    if(FileUtils.fileExists(fileName)) 
			    {
			    	Intent intent=new Intent();
					intent.putExtra("filename", fileName);
					intent.setClass(clickListener.adapter.activity, ShowImageActivity.class);
					clickListener.adapter.activity.startActivity(intent);
			    }
			    
			    //回收图片
		    	ImageUtils.recycle(finalBitmap);
		    	ImageUtils.recycle(bgBitmapScaled);
		    	ImageUtils.recycle(logoBitmapScaled);
		    	ImageUtils.recycle(photoSrc);
		    	ImageUtils.recycle(clickListener.adapter.photo);
		    	ImageUtils.recycle(pkBitmapScaled);
			}
		}
		else
		{
			// Reached when the detail request or the logo download fails.
			Toast.makeText(clickListener.adapter.activity, "网络不通,请稍后再试！", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	
}
