/*
 * SQLiteOpenHelper for the single cloth table, with one row per recognized photo keyed by its logo
 * path. A row holds the clothing details, location, status and the manual lookup result. Every
 * update and delete filters by logo, clothValues supplies the seven shared clothing columns, and
 * nz turns a null logo into "". saveCloth inserts without checking; existsCloth tells whether the
 * photo already has a row. Status and pending-result reads return the newest matching row by
 * ordering on _id descending.
 */
package com.torlenor.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 照片识别历史数据库。每条记录以 logo（本地照片路径）为键。
 * status: "0" 已提交人工查找, "1" 人工结果已返回, "2" 结果已查看。
 */
public class DbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "torlenor.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "cloth";

	/** queryAllCloths 的列：0 = _id，1…12 与 saveCloth 的参数顺序相同 */
	private static final String[] CLOTH_COLUMNS = { "_id", "clothId", "type", "title", "country",
			"province", "city", "area", "logo", "date", "place", "latitude", "longitude" };

	public DbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column except _id is TEXT, status and coordinates included, so status is compared
		// as a string such as "0".
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " clothId TEXT, type TEXT, title TEXT, country TEXT, province TEXT, city TEXT,"
				+ " area TEXT, logo TEXT, date TEXT, place TEXT, latitude TEXT, longitude TEXT,"
				+ " status TEXT, resultImage TEXT, resultJson TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the table, so all saved records are lost whenever DB_VERSION goes up.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/** 新增一条记录 */
	public void saveCloth(String clothId, String type, String title, String country,
			String province, String city, String area, String logo, String date, String place,
			String latitude, String longitude) {
		// status is not set on insert, so a new row has NULL status and matches neither
		// getPendingLogo nor getDoneResult until updateClothStatus runs.
		ContentValues values = clothValues(clothId, type, title, country, province, city, area);
		values.put("logo", logo);
		values.put("date", date);
		values.put("place", place);
		values.put("latitude", latitude);
		values.put("longitude", longitude);
		getWritableDatabase().insert(TABLE, null, values);
	}

	/** 该照片是否已有记录 */
	public boolean existsCloth(String logo) {
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT _id FROM " + TABLE + " WHERE logo = ?", new String[] { nz(logo) });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/** 按照片更新识别结果及时间、地点、经纬度 */
	public void updateCloth(String clothId, String type, String title, String country,
			String province, String city, String area, String logo, String date, String place,
			String latitude, String longitude) {
		ContentValues values = clothValues(clothId, type, title, country, province, city, area);
		values.put("date", date);
		values.put("place", place);
		values.put("latitude", latitude);
		values.put("longitude", longitude);
		// Unlike saveCloth, logo and status are left alone; when no row matches, nothing changes
		// and nothing is inserted.
		getWritableDatabase().update(TABLE, values, "logo = ?", new String[] { nz(logo) });
	}

	/** 按照片只更新衣服信息，有记录被改时返回 true */
	public boolean updateClothPart(String clothId, String type, String title, String country,
			String province, String city, String area, String logo) {
		ContentValues values = clothValues(clothId, type, title, country, province, city, area);
		// update returns the number of changed rows; more than one row can match if the same logo
		// was saved twice.
		return getWritableDatabase().update(TABLE, values, "logo = ?", new String[] { nz(logo) }) > 0;
	}

	public void updateClothStatus(String logo, String status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		// Status values are the strings "0", "1" and "2" described on the class.
		getWritableDatabase().update(TABLE, values, "logo = ?", new String[] { nz(logo) });
	}

	/** 保存人工查找返回的图片和结果 JSON */
	public void updateClothResult(String logo, String status, String resultImage, String resultJson) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		values.put("resultImage", resultImage);
		values.put("resultJson", resultJson);
		getWritableDatabase().update(TABLE, values, "logo = ?", new String[] { nz(logo) });
	}

	/** 最近一张已提交人工查找、尚无结果的照片，没有时为 null */
	public String getPendingLogo() {
		// LIMIT 1 combined with _id DESC picks the most recently inserted row with status "0".
		Cursor c = getReadableDatabase().rawQuery("SELECT logo FROM " + TABLE
				+ " WHERE status = ? ORDER BY _id DESC LIMIT 1", new String[] { "0" });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * 最近一条已返回人工结果的记录 {logo, resultImage, resultJson}；
	 * 没有时三项均为 null（ShowImageActivity 据此提示）。
	 */
	public String[] getDoneResult() {
		String[] result = new String[3];
		Cursor c = getReadableDatabase().rawQuery("SELECT logo, resultImage, resultJson FROM " + TABLE
				+ " WHERE status = ? ORDER BY _id DESC LIMIT 1", new String[] { "1" });
		try {
			// With no matching row the array keeps three nulls; the array itself is never null.
			if (c.moveToFirst()) {
				result[0] = c.getString(0);
				result[1] = c.getString(1);
				result[2] = c.getString(2);
			}
		} finally {
			c.close();
		}
		return result;
	}

	/** 照片对应的衣服编号，没有记录时为 null */
	public String getClothId(String logo) {
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT clothId FROM " + TABLE + " WHERE logo = ?", new String[] { nz(logo) });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** 删除该照片的记录，有记录被删时返回 true */
	public boolean deleteCloth(String logo) {
		return getWritableDatabase().delete(TABLE, "logo = ?", new String[] { nz(logo) }) > 0;
	}

	/** 全部记录，最新的在前；调用者负责关闭游标 */
	public Cursor queryAllCloths() {
		// The Cursor has CLOTH_COLUMNS, 13 columns that leave out status, resultImage and
		// resultJson; the caller must close it.
		return getReadableDatabase().query(TABLE, CLOTH_COLUMNS, null, null, null, null, "_id DESC");
	}

	private static ContentValues clothValues(String clothId, String type, String title,
			String country, String province, String city, String area) {
		ContentValues values = new ContentValues();
		values.put("clothId", clothId);
		values.put("type", type);
		values.put("title", title);
		values.put("country", country);
		values.put("province", province);
		values.put("city", city);
		values.put("area", area);
		return values;
	}

	/** 绑定参数不能为 null */
	private static String nz(String s) {
		// Null bind arguments are not accepted, so a null logo is matched as "". A row saved with
		// a null logo holds NULL, which "" does not match.
		return s == null ? "" : s;
	}
}
