/*
 * Touch handler for the share button on the detail screen. On press, if the cover bitmap has
 * loaded and logo holds a local photo path, it draws a 640×812 comparison card: background, app
 * icon, the user's photo and the model photo side by side with a badge between them, a QR code,
 * captions, a verdict chosen by activity.correl and the similarity figure. The card is saved as a
 * JPEG named after its MD5 and opened in ShowImageActivity. Without a logo path, the cover bitmap
 * alone is saved the same way and passed to ImageUtils.share.
 */
package com.torlenor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.torlenor.core.ImageUtils;
import com.torlenor.util.AppConfig;
import com.torlenor.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

class ShareImageTouchListener implements View.OnTouchListener{
	
	final DetailActivity activity;
	
	ShareImageTouchListener(DetailActivity activity) {
		this.activity = activity;
	}

	public boolean onTouch(View v, MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_UP) {
			v.setBackgroundResource(R.drawable.face_reco_btn);
		} else if (e.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundResource(R.drawable.face_reco_btn_press);
			if (activity.bitmap != null) {

				if (activity.logo != null && !"".equals(activity.logo)) {
					try {
						Bitmap bitmap;
	

						// Each source image is scaled to a fixed width with its height kept in
						// proportion; e.g. a 480×600 background becomes 640×800 (600*640/480), and
						// integer division rounds down.
						Bitmap originBitmap = BitmapFactory.decodeResource(activity.getResources(),R.drawable.face_star_compare_result_bg);

						bitmap = ImageUtils.scale(originBitmap, 640, originBitmap.getHeight() * 640 / originBitmap.getWidth());
						
						Bitmap qrCodeOriginBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.qrcode);
						Bitmap qrCodeBitmap = ImageUtils.scale(qrCodeOriginBitmap, 100, qrCodeOriginBitmap.getHeight() * 100 / qrCodeOriginBitmap.getWidth());
						
						Bitmap iconOriginBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon);
						Bitmap iconBitmap = ImageUtils.scale(iconOriginBitmap , 40, iconOriginBitmap .getHeight() * 40 / iconOriginBitmap .getWidth());
						
						Bitmap pkBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_pk);
						// The badge is forced to 100×100 whatever its aspect ratio.
						pkBitmap = ImageUtils.scale(pkBitmap, 100, 100);
						
						Bitmap myPhotoBitmap;
						// logo is read as a local file through the content resolver; if opening
						// fails, the touch is consumed and nothing is drawn.
						try (InputStream in = activity.getContentResolver().openInputStream(Uri.fromFile(new File(activity.logo)))) {
							myPhotoBitmap = BitmapFactory.decodeStream(in);
						} catch (IOException e1) {
							e1.printStackTrace();
							return true;
						}
					    
						int myPhotoPxWidth = 270;
						int myPhotoPxHeight = 360;
						// Both photos are cropped to 270×360, which sits inside the 280×370 white
						// frames with a 5 pixel border on each side, e.g. frame at x 30 and photo
						// at x 35.
						myPhotoBitmap = ImageUtils.cropCenter(myPhotoBitmap,myPhotoPxWidth,myPhotoPxHeight);
						
						// The cover is copied before cropping, so recycling the crop at the end
						// leaves activity.bitmap intact.
						Bitmap modelPhotoBitmap = activity.bitmap.copy(Bitmap.Config.ARGB_8888, false);
						int modelPhotoPxWidth = 270;
						int modelPhotoPxHeight = 360;
						modelPhotoBitmap = ImageUtils.cropCenter(modelPhotoBitmap,modelPhotoPxWidth,modelPhotoPxHeight);

						// The width of 640 matches the scaled background, and the height of 812
						// covers the QR frame, which ends at y 790 (680 + 110).
						Bitmap result = Bitmap.createBitmap(640,812,Bitmap.Config.ARGB_8888);
						
						if(result==null || result.isRecycled())
							return true;

						Canvas resultBitmapCanvas = new Canvas(result);
						// The canvas starts transparent, so any area the background does not cover
						// stays transparent.
						resultBitmapCanvas.drawColor(Color.TRANSPARENT);
						
						Paint paint = new Paint();
						paint.setTypeface(Typeface.create("黑体", Typeface.NORMAL));
						paint.setTextSize(35);
						// 背景
						if(bitmap!=null && !bitmap.isRecycled())
							resultBitmapCanvas.drawBitmap(bitmap, 0, 0, paint);
						// 图标
						if(iconBitmap!=null && !iconBitmap.isRecycled())
							resultBitmapCanvas.drawBitmap(iconBitmap, 30, 5, paint);
						
						paint.setColor(Color.WHITE);
						// 左侧照片框
						RectF leftPhotoRect = new RectF(30, 190, 30 +  280,190 + 370);
						resultBitmapCanvas.drawRoundRect(leftPhotoRect,10,10,paint);
						// 右侧照片框
						RectF rightPhotoRect = new RectF(330, 190, 330 + 280,190 + 370);
						resultBitmapCanvas.drawRoundRect(rightPhotoRect,10,10,paint);
						// 左侧图片
						if(myPhotoBitmap!=null && !myPhotoBitmap.isRecycled())
							resultBitmapCanvas.drawBitmap(myPhotoBitmap, 35,195, paint);
						// 右侧图片
						if(modelPhotoBitmap!=null && !modelPhotoBitmap.isRecycled())
							resultBitmapCanvas.drawBitmap(modelPhotoBitmap, 335,195, paint);
						// The 100×100 badge at x 270 to 370 overlaps the gap between the frames,
						// which runs from x 310 to 330.
						if(pkBitmap!=null && !pkBitmap.isRecycled())
							resultBitmapCanvas.drawBitmap(pkBitmap, 270,335, paint);
						
						// 二维码框
						RectF QRRect= new RectF(30, 680, 30 + 110,680 + 110);
						resultBitmapCanvas.drawRoundRect(QRRect,10,10,paint);

						// 二维码

						if(qrCodeBitmap!=null && !qrCodeBitmap.isRecycled())
							resultBitmapCanvas.drawBitmap(qrCodeBitmap, 35,685, paint);
						paint.setColor(0x74624C00);
						String tag = "无忧衣服识别";
						resultBitmapCanvas.drawText(tag, 70, 40 , paint);

						resultBitmapCanvas.drawText("我的照片", 100,620-10, paint);
						resultBitmapCanvas.drawText("模特照", 420,620-10, paint);
						String info = "快来下载无忧衣服识别";
						resultBitmapCanvas.drawText(info, 150,735-10, paint);
						String info1 = "看看你和模特比谁更有型！";
						resultBitmapCanvas.drawText(info1, 150,775-10, paint);

						String assess = "";
						// correl picks the verdict from four bands: below 70, 70 to below 80, 80
						// to below 88, and 88 or more; e.g. 85.3 gets the third line.
						if (activity.correl < 70) {
							assess = "囧，摆POS很重要，用力！";
						} else if (activity.correl < 80) {
							assess = "布死痕像啊~绳命作弄人:(";
						} else if (activity.correl < 88) {
							assess = "纳尼，还没人跟你要签名？怎么可能！";
						} else {
							assess = "肿么能这么靓捏！";
						}

						// The verdict is centred by counting each character as 35 pixels wide, the
						// text size, and then shifted 15 to the right; e.g. 8 characters give (640
						// - 280) / 2 + 15 = 195.
						resultBitmapCanvas.drawText(assess, (640 - assess.length() * 35) / 2 + 15, 150, paint);

						paint.setColor(0xFFFF4500);
						paint.setTextSize(45);
						resultBitmapCanvas.drawText("相似度：" + String.valueOf(activity.correl) + "%", 170, 100, paint);

						resultBitmapCanvas.save(Canvas.ALL_SAVE_FLAG);

						// The name comes from the MD5 of the encoded JPEG bytes, so identical
						// cards get the same name and saving one again writes to the same file.
						String fileName = new StringBuilder().append(
								AppConfig.filePrefix)
								.append(ImageUtils.md5(ImageUtils.toJpegBytes(result)))
								.append(".jpg").toString();

						ImageUtils.saveJpeg(result, fileName, 85);
						// ShowImageActivity opens only if the save produced the file; otherwise
						// the press ends without a message.
						if (FileUtils.fileExists(fileName)) {
							Intent intent = new Intent();
							intent.putExtra("filename", fileName);
							intent.setClass(activity.context,ShowImageActivity.class);
							activity.context.startActivity(intent);
						}
						// The canvas is pointed at a throwaway 1×1 bitmap before the card is
						// recycled, so it no longer holds the recycled pixels.
						resultBitmapCanvas.setBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565));
						ImageUtils.recycle(result);
						ImageUtils.recycle(bitmap);
						ImageUtils.recycle(iconBitmap);
						ImageUtils.recycle(myPhotoBitmap);
						ImageUtils.recycle(modelPhotoBitmap);
						ImageUtils.recycle(pkBitmap);


					} catch (OutOfMemoryError e1) {
						// Running out of memory while decoding or drawing shows this toast instead
						// of crashing the app.
						Toast.makeText(activity.context, "错误：内存不足！",
								Toast.LENGTH_SHORT).show();
					} catch (Exception e1) {
						// Any other exception shows its own message as the toast text.
						Toast.makeText(activity.context, e1.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					// Without a logo path, only the cover bitmap is saved, with the same MD5
					// naming and quality 85, and then shared.
					String fileName = new StringBuilder().append(
					AppConfig.filePrefix)
					.append(ImageUtils.md5(ImageUtils.toJpegBytes(activity.bitmap)))
					.append(".jpg").toString();

					ImageUtils.saveJpeg(activity.bitmap, fileName, 85);
					ImageUtils.share(activity.context, fileName, false,null);
				}
			}

		} 
		return true;
	}	

}
