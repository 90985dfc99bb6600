/*
 * Defines the schema of cmweather.db, a SQLite database with a city_card table and an ads table,
 * and shares one helper per process through getInstance. Table names, column names, create and
 * drop statements, and projections are public constants, so query code builds its SQL from the
 * same strings. The Android framework calls onCreate when the file is first created and onUpgrade
 * when the stored version is lower than DATABASE_VERSION. An upgrade throws away both tables, with
 * their rows, and rebuilds them.
 */
package com.cmcc.nqweather.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cmcc.nqweather.util.LogUtil;

/**
 * 城市名片表帮助类
 *
 */
public class CityCardsHelper extends SQLiteOpenHelper{

	public final static String DATABASE_NAME = "cmweather.db";
	
	/**
	 * Raising this value makes existing installs run onUpgrade on the next open, which deletes
	 * every stored city card and ad.
	 */
	private final static int DATABASE_VERSION = 4;

	public static final String CITY_CARD_TABLE = "city_card";
	public static final String CITY_CARD_ID = "_id";
	public static final String CITY_CARD_REGION = "region";
	public static final String CITY_CARD_URL = "url";
	public static final String CITY_CARD_NAME = "name";
	public static final String CITY_CARD_REMARKS = "remarks";
	public static final String CITY_CARD_DAY_TYPE = "dayType";

	public static final String ADS_TABLE = "ads";
	public static final String ADS_ID = "_id";
	public static final String ADS_REGION_NAME = "regionName";
	public static final String ADS_TITLE = "title";
	public static final String ADS_COVER_URL = "coverUrl";
	public static final String ADS_URL = "url";
	
	
	public static final String CREATE_TABLE_CITY_CARD = "create table if not exists " + CITY_CARD_TABLE + "("
			+ CITY_CARD_ID + " integer primary key," + CITY_CARD_REGION
			+ " text," + CITY_CARD_URL + " text," + CITY_CARD_NAME + " text,"
			+ CITY_CARD_REMARKS + " text," + CITY_CARD_DAY_TYPE + " integer" + ")";

	public static final String DROP_TABLE_CITY_CARD ="drop table if exists "+CITY_CARD_TABLE;
			
	public static final String[] CITY_CARD_PROJECTION = new String[] {
		CITY_CARD_ID, CITY_CARD_REGION, CITY_CARD_URL, CITY_CARD_NAME, CITY_CARD_REMARKS, CITY_CARD_DAY_TYPE
	};
	
	public static final String CREATE_TABLE_ADS = "create table if not exists " + ADS_TABLE + "("
			+ ADS_ID + " integer primary key," 
			+ ADS_REGION_NAME + " text,"
			+ ADS_TITLE + " text,"
			+ ADS_COVER_URL + " text,"
			+ ADS_URL + " text"
			+ ")";

	public static final String DROP_TABLE_ADS ="drop table if exists "+ADS_TABLE;
			
	public static final String[] ADS_PROJECTIO = new String[] {
		ADS_ID, ADS_REGION_NAME, ADS_TITLE, ADS_COVER_URL, ADS_URL
	};
	
	private static CityCardsHelper mInstance = null;

	/**
	 * Synchronized so that two threads racing on first use cannot build two helpers; only the
	 * context from the first call is kept, and later contexts are ignored.
	 */
	public static synchronized CityCardsHelper getInstance(Context context) {
		if (mInstance == null)
			mInstance = new CityCardsHelper(context);
		return mInstance;
	}

	public CityCardsHelper(Context context) {
		// The database file is not opened here; the framework creates or upgrades it on the first
		// getWritableDatabase or getReadableDatabase call.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil.d("CityCardsHelper", "onCreate()-->创建城市名片表、广告表");
		db.execSQL(CREATE_TABLE_CITY_CARD);
		db.execSQL(CREATE_TABLE_ADS);
	}

	// 升级数据库的时候，删除原表，重新建表
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The drop has to come before onCreate, because the create statements use if not exists
		// and an old table would otherwise survive with its old columns.
		db.execSQL(DROP_TABLE_CITY_CARD);
		if ( oldVersion < newVersion ){
		db.execSQL(DROP_TABLE_ADS);
		}
		db.execSQL(DROP_TABLE_ADS);
		onCreate(db);
	}

}
