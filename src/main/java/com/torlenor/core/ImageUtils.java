/*
 * Static helpers that load image files and bytes into bitmaps, reshape them, write them back out,
 * and launch the share screen. decodeFile reads the bounds first and picks a power-of-two sample
 * so that large photos decode smaller. getExifRotation and rotate stand a photo upright, and
 * cropCenter and scale size it. toJpegBytes, md5 and saveBitmap/saveJpeg turn a result into bytes,
 * a hex name and a file. The methods keep no state between calls.
 */
package com.torlenor.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import com.torlenor.activity.BlogActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 图片工具：解码、缩放、裁剪、旋转、保存、MD5 命名、分享。
 */
public class ImageUtils {

	/** saveBitmap 成功时的返回文字（调用者据此判断） */
	private static final String SAVE_OK = "保存成功";

	/** 解码时长边以外的一边保留至少这么多像素（之后会缩到 480 宽） */
	private static final int MIN_DECODE_SIDE = 960;

	/** 居中裁剪：等比缩放到刚好盖住 width x height，再裁掉多出的部分 */
	public static Bitmap cropCenter(Bitmap bitmap, float width, float height) {
		if (bitmap == null) {
			return null;
		}
		int w = Math.round(width);
		int h = Math.round(height);
		// The larger ratio makes the scaled image cover the target on both axes. Example: a
		// 1200x900 bitmap cropped to 640x812 gives scale max(0.533, 0.902) = 0.902, so the image
		// scales to 1083x812 and a 640-wide window is cut at x = 221.
		float scale = Math.max(width / bitmap.getWidth(), height / bitmap.getHeight());
		// Math.max stops rounding from leaving a scaled side one pixel short of w or h, which
		// would push the crop window outside the bitmap.
		int scaledW = Math.max(w, Math.round(bitmap.getWidth() * scale));
		int scaledH = Math.max(h, Math.round(bitmap.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledW, scaledH, true);
		// Integer halving of the surplus puts an odd leftover pixel on the right or bottom edge.
		return Bitmap.createBitmap(scaled, (scaledW - w) / 2, (scaledH - h) / 2, w, h);
	}

	/** 缩放到指定大小 */
	public static Bitmap scale(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		// Math.max(1, …) keeps a zero or negative size away from createScaledBitmap, which rejects
		// non-positive dimensions.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
	}

	/** 小写十六进制的 MD5 */
	public static String md5(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Each byte gives two hex digits, high nibble first. Masking with 0xf after the
				// shift drops the sign extension of negative bytes, so the result is always 32
				// lowercase characters.
				hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Java platforms are required to provide MD5, so a missing algorithm is treated as a
			// program error and not as a normal failure.
			throw new IllegalStateException(e);
		}
	}

	/** 压缩成 JPEG 字节（质量 100） */
	public static byte[] toJpegBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	/** 回收图片（null 或已回收时不做事） */
	public static void recycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/** 解码图片文件；很大的照片按 2 的倍数缩小采样；打不开（不存在或不是图片）时抛出异常，调用者提示 */
	public static Bitmap decodeFile(File file) {
		String path = file.getPath();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
		// allocated. For an unreadable file they stay unset, so the loop below leaves sample at 1.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample doubles while both sides at the next halving still reach MIN_DECODE_SIDE.
		// Example: 4000x3000 halves to 2000x1500 and passes, so sample becomes 2; the next step
		// gives 1000x750, which fails on height, so sample stays 2.
		while (options.outWidth / (sample * 2) >= MIN_DECODE_SIDE
				&& options.outHeight / (sample * 2) >= MIN_DECODE_SIDE) {
			sample *= 2;
		}
		// A fresh Options clears inJustDecodeBounds so that this call returns pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// BitmapFactory returns null instead of throwing for missing or non-image files, so the
		// null is turned into an exception here.
		if (bitmap == null) {
			throw new IllegalArgumentException("打不开图片文件" + path);
		}
		return bitmap;
	}

	/** 解码 JPEG 等字节数据 */
	public static Bitmap decodeBytes(byte[] data) {
		// Returns null when the bytes are not a decodable image; data itself must not be null.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** 照片 EXIF 中的旋转角度（0、90、180、270） */
	public static int getExifRotation(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// A missing tag, like any flipped or transposed orientation, falls to the default and
			// is reported as 0.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			Log.e("ImageUtils", "reading EXIF failed: " + path, e);
			// A file whose EXIF cannot be read is treated as needing no rotation.
			return 0;
		}
	}

	/** 顺时针旋转 degree 度 */
	public static Bitmap rotate(Bitmap bitmap, int degree) {
		// Any multiple of 360, including 0, returns the same bitmap object, so a caller must not
		// recycle the input while it still uses the result.
		if (bitmap == null || degree % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Passing the matrix to createBitmap gives a new bitmap sized to the rotated image, so 90
		// or 270 degrees swap width and height.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 把图片以 JPEG 保存到 path（目录 dir 不存在时先建立）；成功返回"保存成功"，否则返回失败原因 */
	public static String saveBitmap(String dir, String path, Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			return "保存失败：图片为空";
		}
		// The mkdirs result is ignored: an existing directory is fine, and a real failure shows up
		// when saveJpeg cannot open the file.
		new File(dir).mkdirs();
		// Callers compare the returned text against SAVE_OK to tell success from failure.
		return saveJpeg(bitmap, path, 100) ? SAVE_OK : "保存失败：" + path;
	}

	/** 以给定质量保存 JPEG，成功返回 true */
	public static boolean saveJpeg(Bitmap bitmap, String path, int quality) {
		File parent = new File(path).getParentFile();
		if (parent != null && !parent.isDirectory()) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// compress reports whether encoding succeeded; the finally block closes the stream on
			// every path, including this return.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			Log.e("ImageUtils", "saveJpeg failed: " + path, e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e("ImageUtils", "close failed: " + path, e);
				}
			}
		}
	}

	/** 打开分享界面 BlogActivity，分享这张图片和文字 */
	public static void share(Context context, String imagePath, boolean shareFlag, String content) {
		Intent intent = new Intent(context, BlogActivity.class);
		intent.putExtra("picPath", imagePath);
		intent.putExtra("content", content);
		intent.putExtra("shareFlag", shareFlag);
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; when
		// started from an Activity, the new screen joins that activity's task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
