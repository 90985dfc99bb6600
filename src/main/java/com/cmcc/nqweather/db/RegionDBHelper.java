package com.cmcc.nqweather.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.cmcc.api.fpp.bean.CmccLocation;
import com.cmcc.nqweather.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 地区数据库：表 locations 存省、市、区县（另有热门景区、世界城市），首次使用时由 assets/region.txt 建成。
 * <p>
 * 列：id（省2位、市4位、区县6位，前缀即上级id）、name（保存城市时用的名字）、showName（显示名）、
 * fullName（作为上级时拼在下级名字后的名字）、spell（全拼）、shortspell（简拼）、code（电话区号）、
 * xName（全称）、parentId（上级id，省为0）。
 */
public class RegionDBHelper {

	private static final String TAG = "RegionDBHelper";

	private static final String DATABASE_NAME = "region.db";
	private static final String DATA_FILE = "region.txt";
	/** 地区数据的版本，数据文件有改动时加一，下次打开时重建 */
	private static final int DATA_VERSION = 1;

	private static final String[] COLUMNS = { "id", "name", "showName", "fullName", "spell",
			"shortspell", "code", "xName", "parentId" };

	/**
	 * 打开地区数据库（没有或版本旧时先建库），用完由调用者关闭
	 */
	public static SQLiteDatabase getInstance(Context context) {
		File file = context.getDatabasePath(DATABASE_NAME);
		synchronized (RegionDBHelper.class) {
			if (!isReady(file)) {
				build(context, file);
			}
		}
		return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	private static boolean isReady(File file) {
		if (!file.exists()) {
			return false;
		}
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			return db.getVersion() == DATA_VERSION;
		} catch (Exception e) {
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	private static void build(Context context, File file) {
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		BufferedReader reader = null;
		db.beginTransaction();
		try {
			db.execSQL("DROP TABLE IF EXISTS locations");
			db.execSQL("CREATE TABLE locations (id TEXT PRIMARY KEY, name TEXT, showName TEXT, fullName TEXT,"
					+ " spell TEXT, shortspell TEXT, code TEXT, xName TEXT, parentId TEXT)");
			SQLiteStatement insert = db.compileStatement("INSERT INTO locations (" + TextUtils.join(",", COLUMNS)
					+ ") VALUES (?,?,?,?,?,?,?,?,?)");
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open(DATA_FILE), "UTF-8"));
			// 第一行是列名
			String line = reader.readLine();
			while ((line = reader.readLine()) != null) {
				if (line.length() == 0) {
					continue;
				}
				String[] values = line.split("\t", -1);
				insert.clearBindings();
				for (int i = 0; i < COLUMNS.length; i++) {
					insert.bindString(i + 1, values[i]);
				}
				insert.executeInsert();
			}
			db.setVersion(DATA_VERSION);
			db.setTransactionSuccessful();
		} catch (IOException e) {
			LogUtil.e(TAG, "地区数据读取失败: " + e);
		} finally {
			db.endTransaction();
			db.close();
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 定位到的区县的地区id，没有该区县时取所在市的id，都没有时为空串
	 */
	public static String getRegionIdByLoction(Context context, CmccLocation location) {
		return findRegion(context, location.getMunicipality(), location.getMunicipalitySubdivision(), "id");
	}

	/**
	 * 定位到的区县的显示名，没有该区县时取所在市的显示名，都没有时为空串
	 */
	public static String getRegionShowNameByLoction(Context context, CmccLocation location) {
		return findRegion(context, location.getMunicipality(), location.getMunicipalitySubdivision(), "showName");
	}

	/**
	 * 百度定位结果所在地区的编号，没有定位结果时为空串
	 */
	public static String getRegionIdByLoction(Context context, BDLocation location) {
		return location == null ? "" : findRegion(context, location.getCity(), location.getDistrict(), "id");
	}

	public static String getRegionShowNameByLoction(Context context, BDLocation location) {
		return location == null ? "" : findRegion(context, location.getCity(), location.getDistrict(), "showName");
	}

	/**
	 * 按市名和区县名（简称如“海淀”或全称如“海淀区”都可）查地区，返回给定列的值
	 */
	private static String findRegion(Context context, String city, String district, String column) {
		if (TextUtils.isEmpty(city)) {
			return "";
		}
		SQLiteDatabase db = getInstance(context);
		Cursor cur = null;
		try {
			if (!TextUtils.isEmpty(district)) {
				cur = db.rawQuery("select a." + column + " from locations a, locations b"
						+ " where a.parentId = b.id and length(a.id) = 6"
						+ " and (a.name = ? or a.xName = ?) and (b.name = ? or b.xName = ?)",
						new String[] { district, district, city, city });
				if (cur.moveToFirst()) {
					return cur.getString(0);
				}
				cur.close();
			}
			cur = db.rawQuery("select " + column + " from locations where length(id) = 4 and (name = ? or xName = ?)",
					new String[] { city, city });
			if (cur.moveToFirst()) {
				return cur.getString(0);
			}
			return "";
		} finally {
			if (cur != null) {
				cur.close();
			}
			db.close();
		}
	}
}
