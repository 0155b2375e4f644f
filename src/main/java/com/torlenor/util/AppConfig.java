package com.torlenor.util;

import android.os.Environment;

/**
 * 程序在SD卡上使用的目录。各目录以 "/" 结尾，调用方直接在后面拼接文件名。
 */
public class AppConfig {

	/** 程序根目录：SD卡/torlenor/ */
	private static final String ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + "/torlenor/";

	/** 保存的衣服图片（识别历史）目录 */
	public static final String IMAGE_PATH = ROOT_PATH + "image/";

	/** 图片保存目录；与 IMAGE_PATH 相同，拍照、PK和分享的图片都存在这里 */
	public static final String imageDir = IMAGE_PATH;

	/** 临时目录：相机拍照先写到这里的 torlenor.jpg */
	public static final String TEMP_PATH = ROOT_PATH + "temp/";

	/** 相机拍照文件所在目录，与 TEMP_PATH 相同，保证拍照前后取到同一个文件 */
	public static final String IMAGE_DIR = TEMP_PATH;

	/** 分享卡片图片的文件名前缀（含目录），后接图片MD5和 ".jpg" */
	public static final String filePrefix = IMAGE_PATH + "share_";
}
