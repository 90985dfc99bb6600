/*
 * Defines the SQLite schema of a local weather store with six tables (weather, selected_city,
 * city_life, city_index, lunar, warning) as CREATE statements, column-name constants and read
 * projections, and wraps SQLiteOpenHelper with thin query, insert, update and delete calls.
 * onCreate creates nothing, so tables come into being only through createTable, which runs every
 * CREATE IF NOT EXISTS statement, or through reCreateTable, which drops and rebuilds one named
 * table. Callers pass the table and column constants into the wrappers, so a renamed column must
 * change in its constant, its CREATE string and any projection together.
 */
package com.obvalin.mobileframe.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * File name handed to SQLiteOpenHelper; the database is stored in the app's databases
     * directory under this name.
     */
    private static final String DATABASE_NAME = "nqweather.db";
    /**
     * Raising this number makes the platform call onUpgrade on the next open, which drops only the
     * weather table; the other tables and their rows are kept.
     */
    private static final int DATABASE_VERSION = 3;
    private Context mContext;
    
    /**
     * The column constants are declared below this string; naming them as DBHelper.X lets the
     * forward reference compile, and because they are compile-time constants their values, not
     * null, are concatenated. Every column except _id is TEXT, so values compare and sort as text
     * ("9" sorts after "10").
     */
    public static final String CREATE_TABLE_WEATHER = "CREATE TABLE IF NOT EXISTS weather("
	    +"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
    	+DBHelper.WEATHER_COL_REGION_NAME+" TEXT,"
    	+DBHelper.WEATHER_COL_CURRENT_TEMP+" TEXT,"
    	+DBHelper.WEATHER_COL_AIR_QUALITY+" TEXT,"
    	+DBHelper.WEATHER_COL_AIR_AQI+" TEXT,"
    	+DBHelper.WEATHER_COL_PM+" TEXT,"
    	+DBHelper.WEATHER_COL_AIR_QUALITY_DESC+" TEXT,"
    	+DBHelper.WEATHER_COL_LUNAR+" TEXT,"
    	+DBHelper.WEATHER_COL_WIND_DERICTION+" TEXT,"
    	+DBHelper.WEATHER_COL_WEATHER+" TEXT,"
    	+DBHelper.WEATHER_COL_HIGH_TEMP+" TEXT,"
    	+DBHelper.WEATHER_COL_LOW_TEMP+" TEXT,"
    	+DBHelper.WEATHER_COL_RELATIVE_HUMIDITY+" TEXT,"
    	+DBHelper.WEATHER_COL_PUBLISH_TIME+" TEXT,"
    	+DBHelper.WEATHER_COL_WIND_POWER+" TEXT,"
    	+DBHelper.WEATHER_COL_HUMIDITY+" TEXT,"
    	+DBHelper.WEATHER_COL_WEATHER_SIGN+" TEXT,"
    	+DBHelper.WEATHER_COL_FORCAST_DATE+" TEXT,"
    	+DBHelper.WEATHER_COL_TEMPERATURE+" TEXT,"
    	+DBHelper.WEATHER_COL_UPDATE_TIME+" TEXT,"
    	+DBHelper.WEATHER_COL_DAY+" TEXT,"
    	+DBHelper.WEATHER_COL_RTWEATHER+" TEXT,"
    	+DBHelper.WEATHER_COL_CO+" TEXT, "
    	+DBHelper.WEATHER_COL_NO2+" TEXT, "
    	+DBHelper.WEATHER_COL_SO2+" TEXT"
    	+")";
	/**
	 * Table name that reCreateTable compares its argument against, like the other table-name
	 * constants.
	 */
	public static final String WEATHER_TABLE = "weather";
	public static final String WEATHER_COL_ID = "_id";
	public static final String WEATHER_COL_REGION_NAME = "regionName";
	public static final String WEATHER_COL_CURRENT_TEMP = "currentTemp";
	public static final String WEATHER_COL_UPDATE_TIME = "updateTime";
	public static final String WEATHER_COL_AIR_QUALITY = "airQuality";
	public static final String WEATHER_COL_AIR_AQI = "airAqi";
	public static final String WEATHER_COL_PM = "pm";
	public static final String WEATHER_COL_AIR_QUALITY_DESC = "airQualityDesc";
	public static final String WEATHER_COL_LUNAR = "lunar";
	public static final String WEATHER_COL_WIND_DERICTION = "windDirection";
	public static final String WEATHER_COL_WEATHER = "weather";
	public static final String WEATHER_COL_WEATHER_SIGN = "weatherSign";
	public static final String WEATHER_COL_TEMPERATURE = "temperature";
	public static final String WEATHER_COL_HIGH_TEMP = "highTemp";
	public static final String WEATHER_COL_LOW_TEMP = "lowTemp";
	
	public static final String WEATHER_COL_HUMIDITY = "humidity";
	public static final String WEATHER_COL_FORCAST_DATE = "forcastDate";
	
	public static final String WEATHER_COL_RELATIVE_HUMIDITY = "relativeHumidity";
	public static final String WEATHER_COL_PUBLISH_TIME = "publishTime";
	
	public static final String WEATHER_COL_WIND_POWER = "windPower";
	
	public static final String WEATHER_COL_DAY = "day";
	public static final String WEATHER_COL_RTWEATHER = "rtweather";
	
	public static final String WEATHER_COL_CO = "co";
	public static final String WEATHER_COL_NO2 = "no2";
	public static final String WEATHER_COL_SO2 = "so2";
	
	/**
	 * regionName is the primary key here, so each region appears at most once; inserting a second
	 * row with the same regionName fails and insert returns -1.
	 */
	public static final String CREATE_TABLE_SELECTED_CITY = "CREATE TABLE IF NOT EXISTS selected_city("
			+DBHelper.SELECTED_CITY_COL_REGION_NAME+" TEXT PRIMARY KEY,"
			+DBHelper.SELECTED_CITY_COL_REGION_SHOWNAME+" TEXT,"
			+DBHelper.SELECTED_CITY_COL_REGION_ID+" TEXT"
			+")";
	public static final String SELECTED_CITY_TABLE = "selected_city";
	public static final String SELECTED_CITY_COL_REGION_NAME = "regionName";
	public static final String SELECTED_CITY_COL_REGION_SHOWNAME = "showName";
	public static final String SELECTED_CITY_COL_REGION_ID = "regionId";
	
	/**
	 * Nothing but _id is unique, so repeated inserts for the same regionName and columnId add
	 * further rows rather than replacing the old one.
	 */
	public static final String CREATE_TABLE_LIFE = "CREATE TABLE IF NOT EXISTS city_life("
			+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+DBHelper.LIFE_COL_REGION_NAME+" TEXT,"
			+DBHelper.LIFE_COL_COLUMN_ID+" TEXT,"
			+DBHelper.LIFE_COL_COLUMNNAME+" TEXT,"
			+DBHelper.LIFE_COL_SUMMARY+" TEXT,"
			+DBHelper.LIFE_COL_URL+" TEXT,"
			+DBHelper.LIFE_COL_UPDATETIME+" TEXT,"
			+DBHelper.LIFE_COL_PRAISE+" TEXT,"
			+DBHelper.LIFE_COL_SETBACK+" TEXT"
			+")";
	
	public static final String LIFE_TABLE = "city_life";
	public static final String LIFE_COL_ID = "_id";
	public static final String LIFE_COL_REGION_NAME = "regionName";
	public static final String LIFE_COL_COLUMN_ID = "columnId";
	public static final String LIFE_COL_COLUMNNAME = "columnName";
	public static final String LIFE_COL_SUMMARY = "summary";
	public static final String LIFE_COL_URL = "url";
	public static final String LIFE_COL_UPDATETIME = "updateTime";
	public static final String LIFE_COL_PRAISE = "praise";
	public static final String LIFE_COL_SETBACK = "setback";
	
	/**
	 * As with city_life, only _id is unique, so the same regionName and indexType can occur in
	 * many rows.
	 */
	public static final String CREATE_TABLE_INDEX = "CREATE TABLE IF NOT EXISTS city_index("
			+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+DBHelper.INDEX_COL_REGION_NAME+" TEXT,"
			+DBHelper.INDEX_COL_INDEX_TYPE+" TEXT,"
			+DBHelper.INDEX_COL_INDEX_NAME+" TEXT,"
			+DBHelper.INDEX_COL_SUMMARY+" TEXT,"
			+DBHelper.INDEX_COL_CONTENT+" TEXT,"
			+DBHelper.INDEX_COL_UPDATETIME+" TEXT,"
			+DBHelper.INDEX_COL_PRAISE+" TEXT,"
			+DBHelper.INDEX_COL_SETBACK+" TEXT"
			+")";
	
	
	public static final String INDEX_TABLE = "city_index";
	public static final String INDEX_COL_ID = "_id";
	public static final String INDEX_COL_REGION_NAME = "regionName";
	public static final String INDEX_COL_INDEX_TYPE = "indexType";
	public static final String INDEX_COL_INDEX_NAME = "indexName";
	public static final String INDEX_COL_SUMMARY = "summary";
	public static final String INDEX_COL_CONTENT = "content";
	public static final String INDEX_COL_UPDATETIME = "updateTime";
	public static final String INDEX_COL_PRAISE = "praise";
	public static final String INDEX_COL_SETBACK = "setback";
	
	/**
	 * date has no unique constraint, so one date may be stored in several rows.
	 */
	public static final String CREATE_TABLE_LUNAR = "CREATE TABLE IF NOT EXISTS lunar("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ DBHelper.LUNAR_COL_DATE + " TEXT,"
			+ DBHelper.LUNAR_COL_MEIRITAISHENZHANFANG + " TEXT,"
			+ DBHelper.LUNAR_COL_PENGZUBAIJI + " TEXT,"
			+ DBHelper.LUNAR_COL_WUXING + " TEXT,"
			+ DBHelper.LUNAR_COL_CHONG + " TEXT,"
			+ DBHelper.LUNAR_COL_LUNARCALENDAR + " TEXT,"
			+ DBHelper.LUNAR_COL_JI + " TEXT,"
			+ DBHelper.LUNAR_COL_YI + " TEXT"
			+ ")";
	public static final String LUNAR_TABLE = "lunar";
	public static final String LUNAR_COL_ID = "_id";
	public static final String LUNAR_COL_DATE = "date";
	public static final String LUNAR_COL_MEIRITAISHENZHANFANG = "meiritaishenzhanfang";
	public static final String LUNAR_COL_PENGZUBAIJI = "pengzubaiji";
	public static final String LUNAR_COL_WUXING = "wuxing";
	public static final String LUNAR_COL_CHONG = "chong";
	public static final String LUNAR_COL_LUNARCALENDAR = "lunarcalendar";
	public static final String LUNAR_COL_JI = "ji";
	public static final String LUNAR_COL_YI = "yi";
	
    /**
     * weather_id is the only INTEGER data column in the schema; it is not declared as a foreign
     * key, so SQLite does not check it against weather._id.
     */
    public static final String CREATE_TABLE_WARNING = "CREATE TABLE IF NOT EXISTS warning("
			+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+DBHelper.WARNING_COL_TITLE+" TEXT,"
			+DBHelper.WARNING_COL_PUBLICDATE+" TEXT,"
			+DBHelper.WARNING_COL_ALERTDETAIL+" TEXT,"
			+DBHelper.WARNING_COL_ALERTLEVELTYPE+" TEXT,"
			+DBHelper.WARNING_COL_WEATHER_ID+" INTEGER,"
			+DBHelper.WARNING_COL_REGION_NAME+" TEXT"
			+")";
	public static final String WARNING_TABLE = "warning";
	public static final String WARNING_COL_ID = "_id";
	public static final String WARNING_COL_TITLE = "title";
	public static final String WARNING_COL_PUBLICDATE = "publicDate";
	public static final String WARNING_COL_ALERTDETAIL = "alertDetail";
	public static final String WARNING_COL_ALERTLEVELTYPE = "alertLevelType";
	
	public static final String WARNING_COL_WEATHER_ID ="weather_id";
	public static final String WARNING_COL_REGION_NAME = "regionName";
	
	/**
	 * The superclass only records name and version here; the file is opened, created or upgraded
	 * on the first get*Database call.
	 */
	public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Runs when the database file is first created; it creates no tables, so a fresh database has
     * none until createTable is called.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }
    
    /**
     * SQLiteOpenHelper caches the writable handle, so repeated calls return the same open
     * connection instead of opening new ones.
     */
    public SQLiteDatabase getSQLiteDatabase(){
    	return this.getWritableDatabase();
    }

    /**
     * Drops weather without recreating it; the table comes back when createTable or reCreateTable
     * with WEATHER_TABLE runs next.
     */
    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	db.execSQL("DROP TABLE IF EXISTS weather");
    }

	/**
	 * Drops and rebuilds the table whose name equals type, erasing its rows; the checks are
	 * separate ifs but at most one can match. Only weather, selected_city, city_life, city_index
	 * and lunar are handled, so any other string, warning included, does nothing, and a null type
	 * throws NullPointerException at the first equals.
	 */
	public void reCreateTable(String type){
		SQLiteDatabase db = this.getWritableDatabase();
		if(type.equals(WEATHER_TABLE)){
			db.execSQL("DROP TABLE IF EXISTS weather");
		    db.execSQL(CREATE_TABLE_WEATHER);
		}
		if(type.equals(SELECTED_CITY_TABLE)){
			db.execSQL("DROP TABLE IF EXISTS selected_city");
			db.execSQL(CREATE_TABLE_SELECTED_CITY);
		}
		if(type.equals(LIFE_TABLE)){
			db.execSQL("DROP TABLE IF EXISTS city_life");
			db.execSQL(CREATE_TABLE_LIFE);
		}
		if(type.equals(INDEX_TABLE)){
			db.execSQL("DROP TABLE IF EXISTS city_index");
			db.execSQL(CREATE_TABLE_INDEX);
		}
		if(type.equals(LUNAR_TABLE)){
			db.execSQL("DROP TABLE IF EXISTS lunar");
			db.execSQL(CREATE_TABLE_LUNAR);
		}
    }
    
    /**
     * Each statement uses IF NOT EXISTS, so calling this again leaves existing tables and rows
     * untouched and only adds missing ones, such as weather after an upgrade.
     */
    public void createTable(){
    	SQLiteDatabase db = this.getWritableDatabase();
    	db.execSQL(CREATE_TABLE_WEATHER);
    	db.execSQL(CREATE_TABLE_SELECTED_CITY);
    	db.execSQL(CREATE_TABLE_LIFE);
    	db.execSQL(CREATE_TABLE_INDEX);
    	db.execSQL(CREATE_TABLE_LUNAR);
    	db.execSQL(CREATE_TABLE_WARNING);
    }
    
    
    /**
     * getReadableDatabase normally returns the same writable connection; groupBy and having are
     * fixed to null. The caller owns the returned Cursor and must close it; its columns follow
     * projection order, and a null projection returns all columns.
     */
    public Cursor query(String tableName,String[] projection,String selection,String[] selectionArgs,String sortOrder){
    	SQLiteDatabase db = this.getReadableDatabase();
    	Cursor c = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
    	return c;
    }
    
    /**
     * SQLiteDatabase.insert reports a rejected row, such as a duplicate selected_city regionName,
     * as -1 rather than throwing; 0 is returned only if insert throws, and no rowid ever equals it
     * since rowids start at 1.
     */
    public long insert(String tableName,ContentValues cv){
    	SQLiteDatabase db = this.getWritableDatabase();
    	long l = 0;
    	try {
			l = db.insert(tableName, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return l;
    }
    
    /**
     * A null where deletes every row of the table; the count of deleted rows is not returned.
     */
    public void delete(String tableName,String where,String[] whereArgs){
    	SQLiteDatabase db = this.getWritableDatabase();
    	db.delete(tableName, where, whereArgs);
    }
    
    /**
     * A null where updates every row; the count of changed rows from SQLiteDatabase.update is
     * discarded.
     */
    public void update(String tableName,ContentValues cv,String where,String[] whereArgs){
    	SQLiteDatabase db = this.getWritableDatabase();
    	db.update(tableName, cv, where, whereArgs);
    }
    
    /**
     * Column order here differs from the CREATE order (weatherSign comes right after weather), and
     * cursor indices follow this array, so code reading by position must use this order.
     */
    public static final String[] WEATHER_PROJECTION = new String[] {
    	WEATHER_COL_ID,
    	WEATHER_COL_REGION_NAME,
    	WEATHER_COL_CURRENT_TEMP,
    	WEATHER_COL_AIR_QUALITY,
    	WEATHER_COL_AIR_AQI,
    	WEATHER_COL_PM,
    	WEATHER_COL_AIR_QUALITY_DESC,
    	WEATHER_COL_LUNAR,
    	WEATHER_COL_WIND_DERICTION,
    	WEATHER_COL_WEATHER,
    	WEATHER_COL_WEATHER_SIGN,
    	WEATHER_COL_TEMPERATURE,
    	WEATHER_COL_HIGH_TEMP,
    	WEATHER_COL_LOW_TEMP,
    	WEATHER_COL_RELATIVE_HUMIDITY,
    	WEATHER_COL_PUBLISH_TIME,
    	WEATHER_COL_WIND_POWER,
    	WEATHER_COL_HUMIDITY,
    	WEATHER_COL_FORCAST_DATE, 
    	WEATHER_COL_UPDATE_TIME, 
    	WEATHER_COL_DAY, 
    	WEATHER_COL_RTWEATHER,
    	WEATHER_COL_CO,
    	WEATHER_COL_NO2,
    	WEATHER_COL_SO2
	};
	
    /**
     * selected_city has no _id column, so a cursor built from this projection cannot back a
     * CursorAdapter, which requires one.
     */
    public static final String[] SELECTED_CITY_PROJECTION = new String[] {
		SELECTED_CITY_COL_REGION_NAME,
		SELECTED_CITY_COL_REGION_SHOWNAME,
		SELECTED_CITY_COL_REGION_ID
	};
	
    /**
     * updateTime comes last here though it precedes praise and setback in the table, so index 8 of
     * a cursor built with this array is updateTime.
     */
    public static final String[] LIFE_PROJECTION = new String[] {
		LIFE_COL_ID,
		LIFE_COL_REGION_NAME,
		LIFE_COL_COLUMN_ID,
		LIFE_COL_COLUMNNAME,
		LIFE_COL_SUMMARY,
		LIFE_COL_URL,
		LIFE_COL_PRAISE,
		LIFE_COL_SETBACK,
		LIFE_COL_UPDATETIME
	};
	
	/**
	 * Same layout as LIFE_PROJECTION: updateTime sits at index 8, after praise and setback.
	 */
	public static final String[] INDEX_PROJECTION = new String[] {
		INDEX_COL_ID,
		INDEX_COL_REGION_NAME,
		INDEX_COL_INDEX_TYPE,
		INDEX_COL_INDEX_NAME,
		INDEX_COL_SUMMARY,
		INDEX_COL_CONTENT,
		INDEX_COL_PRAISE,
		INDEX_COL_SETBACK,
		INDEX_COL_UPDATETIME
	};

	/**
	 * lunarcalendar moves to the end at index 8, after ji and yi, unlike its place in the table.
	 */
	public static final String[] LUNAR_PROJECTION = new String[] {
		LUNAR_COL_ID,
		LUNAR_COL_DATE,
		LUNAR_COL_MEIRITAISHENZHANFANG,
		LUNAR_COL_PENGZUBAIJI,
		LUNAR_COL_WUXING,
		LUNAR_COL_CHONG,
		LUNAR_COL_JI,
		LUNAR_COL_YI,
		LUNAR_COL_LUNARCALENDAR
	};
	
	public static final String [] WARNING_PROJECTION = new String[]{
		WARNING_COL_ID,
		WARNING_COL_TITLE,
		WARNING_COL_PUBLICDATE,
		WARNING_COL_ALERTDETAIL,
		WARNING_COL_ALERTLEVELTYPE,
		WARNING_COL_WEATHER_ID,
		WARNING_COL_REGION_NAME
	};
	
}
