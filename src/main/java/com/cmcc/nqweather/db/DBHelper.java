/*
 * Defines the schema of a local SQLite store for weather, selected cities, life and entertainment
 * indices, lunar data, warnings, messages, hourly forecasts and sunrise times, and opens it
 * through SQLiteOpenHelper at version 18. The schema is made up of table and column strings,
 * projection arrays and CREATE statements. Tables are not created in onCreate, so callers must run
 * createTable. Each CREATE uses IF NOT EXISTS, so that call can be repeated. On a version bump,
 * onUpgrade drops and rebuilds chosen tables and loses their rows, and reCreateTable does the same
 * for one table on demand. query, insert, delete and update get a database from the helper on each
 * call and hand their arguments to SQLiteDatabase.
 */
package com.cmcc.nqweather.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cmcc.nqweather.util.LogUtil;

/**
 * 数据库操作辅助类，创建DB及表
 */
public class DBHelper extends SQLiteOpenHelper {

	/**
	 * The file name passed to SQLiteOpenHelper; changing it makes the helper open a new, empty
	 * file and leaves the old file with its data where it was.
	 */
	public static final String DATABASE_NAME = "nqweather.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file on the first
	 * getWritableDatabase or getReadableDatabase call. A lower stored version runs onUpgrade; a
	 * higher one goes to onDowngrade, which by default rejects it with an exception. onUpgrade has
	 * steps only up to oldVersion<16, so a file at 16 or 17 reaches 18 with no schema change.
	 */
	private static final int DATABASE_VERSION = 18;
	
	/**
	 * These string values are what reach SQL in the CREATE strings below and in callers of query,
	 * insert, delete and update; renaming one makes the code address a new table while the old one
	 * stays in existing files.
	 */
	public static final String WEATHER_TABLE = "weather"; //天气数据表
	public static final String SELECTED_CITY_TABLE = "selected_city"; //城市列表
	public static final String LIFE_TABLE = "city_life"; //生活指数表
	public static final String INDEX_TABLE = "city_index"; //娱乐指数表
	public static final String LUNAR_TABLE = "lunar"; //农历数据表
	public static final String WARNING_TABLE = "warning"; //气象预警表
	public static final String RECOMMEND_CITY_TABLE = "recommend_city";//城市推荐表
	public static final String BROADCAST_WEATHER_TABLE = "broadcast_weather";
	
	/**
	 * regionName is the primary key of selected_city, so each region appears in that table at most
	 * once.
	 */
	public static final String SELECTED_CITY_COL_REGION_NAME = "regionName"; //地区名字
	public static final String SELECTED_CITY_COL_REGION_SHOWNAME = "showName"; //地区名字
	public static final String SELECTED_CITY_COL_REGION_ID = "regionId"; //地区ID，用于查询
	
	/**
	 * Columns of the weather table. Every value, temperatures and AQI included, is stored as TEXT,
	 * so SQL ordering or comparison on them is by string: "10" sorts before "9".
	 */
	public static final String WEATHER_COL_ID = "_id";
	public static final String WEATHER_COL_REGION_NAME = "regionName";
	public static final String WEATHER_COL_CURRENT_TEMP = "currentTemp"; //当前温度
	public static final String WEATHER_COL_AIR_QUALITY = "airQuality";//空气质量
	public static final String WEATHER_COL_AIR_QUALITY_PUBLISH_TIME = "publishDateTime";//空气质量发布时间
	public static final String WEATHER_COL_AIR_AQI = "airAqi"; //空气质量aqi
	public static final String WEATHER_COL_PM25 = "pm"; //空气质量pm25
	public static final String WEATHER_COL_AIR_QUALITY_DESC = "airQualityDesc"; //空气质量描述
	
	public static final String WEATHER_COL_LUNAR = "lunar"; //阴历
	public static final String WEATHER_COL_WIND_DERICTION = "windDirection";//风向
	public static final String WEATHER_COL_WEATHER = "weather";//天气
	public static final String WEATHER_COL_WEATHER_SIGN = "weatherSign";//天气标记
	public static final String WEATHER_COL_TEMPERATURE = "temperature";//温度
	public static final String WEATHER_COL_HIGH_TEMP = "highTemp";//最高温度
	public static final String WEATHER_COL_LOW_TEMP = "lowTemp";//最低气温
	public static final String WEATHER_COL_RELATIVE_HUMIDITY = "relativeHumidity";//相对湿度
	public static final String WEATHER_COL_PUBLISH_TIME = "publishTime";//发布时间
	public static final String WEATHER_COL_DAY = "day";
	public static final String WEATHER_COL_WIND_POWER = "windPower";//风力
	public static final String WEATHER_COL_HUMIDITY = "humidity";//湿度
	public static final String WEATHER_COL_FORCAST_DATE = "forcastDate";//预报时间
	public static final String WEATHER_COL_UPDATE_TIME = "updateTime";//更新时间

	public static final String WEATHER_COL_RTWEATHER = "rtweather"; //实时天气

    public static final String WEATHER_COL_CO ="co";//一氧化碳
    public static final String WEATHER_COL_NO2 ="no2";//二氧化氮
    public static final String WEATHER_COL_SO2 ="so2";//二氧化硫
    public static final String WEATHER_COL_O3 ="o3";//臭氧
    public static final String WEATHER_COL_PM10 ="pm10";//pm10

    public static final String WEATHER_COL_RTWINDDIRECTION ="rtWindDirection";//实时风向
    public static final String WEATHER_COL_RTWINDPOWER ="rtWindPower";//实时风力
    public static final String WEATHER_COL_RTRELATIVEHUMIDITY ="rtRelativeHumidity";//实时相对湿度

	
	
	/**
	 * Columns of city_life; the praise and setback counts are TEXT too, so a numeric sort in SQL
	 * needs a cast.
	 */
	public static final String LIFE_COL_ID = "_id";
	public static final String LIFE_COL_REGION_NAME = "regionName"; //城市名称
	public static final String LIFE_COL_COLUMNNAME = "columnName"; //生活指数名称
	public static final String LIFE_COL_SUMMARY = "summary"; //梗概
	public static final String LIFE_COL_URL = "url"; //推荐图
	public static final String LIFE_COL_PRAISE = "praise"; //点赞数
	public static final String LIFE_COL_SETBACK = "setback"; //踩数
	public static final String LIFE_COL_UPDATETIME = "updateTime"; //更新时间
	public static final String LIFE_COL_COLUMN_ID = "columnId"; //id
	
	/**
	 * Several of these strings (regionName, summary, praise, setback, updateTime) equal the
	 * city_life ones, so a constant from either group names the same column in both tables.
	 */
	public static final String INDEX_COL_ID = "_id";
	public static final String INDEX_COL_REGION_NAME = "regionName"; //城市名称
	public static final String INDEX_COL_INDEX_TYPE = "indexType"; //娱乐指数类型
	public static final String INDEX_COL_INDEX_NAME = "indexName"; //娱乐指数子类型
	public static final String INDEX_COL_SUMMARY = "summary"; //梗概
	public static final String INDEX_COL_CONTENT = "content"; //内容
	public static final String INDEX_COL_PRAISE = "praise"; //点赞数
	public static final String INDEX_COL_SETBACK = "setback"; //踩数
	public static final String INDEX_COL_UPDATETIME = "updateTime"; //更新时间
	public static final String INDEX_COL_DATE = "date";//运势日期
	public static final String INDEX_COL_WEEKDAY = "weekday";//运势日期对应
	
	/**
	 * No lunar column is declared unique, so inserting the same date twice keeps both rows.
	 */
	public static final String LUNAR_COL_ID = "_id";
	public static final String LUNAR_COL_DATE = "date"; //农历日期
	public static final String LUNAR_COL_MEIRITAISHENZHANFANG = "meiritaishenzhanfang";
	public static final String LUNAR_COL_PENGZUBAIJI = "pengzubaiji";
	public static final String LUNAR_COL_WUXING = "wuxing";
	public static final String LUNAR_COL_CHONG = "chong";
	public static final String LUNAR_COL_LUNARCALENDAR = "lunarcalendar";
	public static final String LUNAR_COL_JI = "ji"; //凶日
	public static final String LUNAR_COL_YI = "yi"; //吉日

	/**
	 * weather_id is a plain INTEGER with no foreign key clause, so SQLite neither checks it
	 * against weather._id nor removes warnings when weather rows are dropped.
	 */
	public static final String WARNING_COL_ID = "_id";
	public static final String WARNING_COL_TITLE = "title";
	public static final String WARNING_COL_PUBLICDATE = "publicDate";
	public static final String WARNING_COL_ALERTDETAIL = "alertDetail";
	public static final String WARNING_COL_ALERTLEVELTYPE = "alertLevelType";
	public static final String WARNING_COL_WEATHER_ID = "weather_id";
	public static final String WARNING_COL_REGION_NAME = "regionName";

	/**
	 * recommend_city's _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases the rowid
	 * and ids of deleted rows can be handed out again; tables declared with AUTOINCREMENT never
	 * reuse an id.
	 */
	public static final String RECOMMEND_CITY_ID = "_id";
	public static final String RECOMMEND_CITY_URL = "url";
	public static final String RECOMMEND_CITY_REGION_NAME = "regionName";
	
	
	/**
	 * In the broadcast_weather table, broadcastPerson is the only INTEGER column besides _id; the
	 * region, ratio, times and weather are text.
	 */
	public static final String BROADCAST_ID = "_id";
	public static final String BROADCAST_REGION = "broadcastRegion";
	public static final String BROADCAST_RATION = "broadcastRatio";
	public static final String BROADCAST_TIME = "broadcastTime";
	public static final String BROADCAST_START_TIME = "broadcastStartTime";
	public static final String BROADCAST_WEATHER = "broadcastWeather";
	public static final String BROADCAST_PEOPLE = "broadcastPerson";
	public static final String BROADCAST_TOTALPERSON ="totalPerson";
	
	//天气提醒
	public static final String WEATHER_CARE_TABLE = "weather_care";
	/**
	 * contactId, photoID and phoneId are TEXT columns, so numeric ids written here are kept and
	 * compared as strings.
	 */
	public static final String WEATHER_CARE_ID = "_id";
	public static final String WEATHER_CARE_DISPLAY_NAME = "displayName";
	public static final String WEATHER_CARE_PHONE_NUMBER = "phoneNumber";
	public static final String WEATHER_CARE_PHOTO_ID = "photoID";
	public static final String WEATHER_CARE_CONTACT_ID = "contactId";
	public static final String WEATHER_CARE_REGION = "region";
	public static final String WEATHER_CARE_PHONE_ID = "phoneId";
	
	//城市名片
	public static final String CITY_CARD_TABLE = "city_card";
	/**
	 * region is not unique in city_card, so one region can hold several cards.
	 */
	public static final String CITY_CARD_ID = "_id";
	public static final String CITY_CARD_REGION = "region";
	public static final String CITY_CARD_URL = "url";
	public static final String CITY_CARD_NAME = "name";
	public static final String CITY_CARD_REMARKS = "remarks";
	
	public static final String MESSAGE_TABLE = "message"; //消息
	/**
	 * flag is TEXT, so whatever read marker callers write is stored and compared as a string.
	 */
	public static final String MESSAGE_ID = "_id";
	public static final String MESSAGE_TITLE = "title"; //消息标题
	public static final String MESSAGE_PUBLISHER = "publisher";
	public static final String MESSAGE_TIME = "publishTime"; //消息发布时间
	public static final String MESSAGE_CONTENT = "content"; //消息
	public static final String MESSAGE_FLAG = "flag";//消息已读标示
	
	
	
	public static final String PRIVATE_MESSAGE_TABLE = "private_message"; //消息
	public static final String PRIVATE_MESSAGE_ID = "_id";
	/**
	 * The constant names and column strings cross over: PRIVATE_MESSAGE_TITLE holds "status" and
	 * PRIVATE_MESSAGE_STATUS holds "title". SQL sees only the strings, so code that writes and
	 * reads through the same constant stays consistent, but a raw "title" in SQL reaches the
	 * column of PRIVATE_MESSAGE_STATUS.
	 */
	public static final String PRIVATE_MESSAGE_TITLE = "status";
	public static final String PRIVATE_MESSAGE_STATUS = "title";
	public static final String PRIVATE_MESSAGE_TIME = "replyTime"; //消息发布时间
	public static final String PRIVATE_MESSAGE_ANSWER = "answer"; //消息
	public static final String PRIVATE_MESSAGE_USERID = "userId";
	public static final String PRIVATE_MESSAGE_IPATH = "imagePath";
	public static final String PRIVATE_MESSAGE_FLAG = "flag";
	public static final String PRIVATE_MESSAGE_QUESTION = "question";
	
	
	/**
	 * Projection order decides cursor column indexes, and this array names all 31 weather columns
	 * in its own order: weatherSign is index 11 here though it is the eighteenth column in
	 * CREATE_TABLE_WEATHER. Read columns by index from this array, not from the table layout.
	 */
	public static final String[] WEATHER_PROJECTION = new String[] {
		WEATHER_COL_ID,
		WEATHER_COL_REGION_NAME,
		WEATHER_COL_CURRENT_TEMP,
		WEATHER_COL_AIR_QUALITY,
		WEATHER_COL_AIR_QUALITY_PUBLISH_TIME,
		WEATHER_COL_AIR_AQI,
		WEATHER_COL_PM25,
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
		WEATHER_COL_SO2,
		WEATHER_COL_O3,
		WEATHER_COL_PM10,
		WEATHER_COL_RTWINDDIRECTION,
		WEATHER_COL_RTWINDPOWER,
		WEATHER_COL_RTRELATIVEHUMIDITY
	};
	
	/**
	 * selected_city has no _id column and this projection adds none, so rows are told apart by
	 * regionName.
	 */
	public static final String[] SELECTED_CITY_PROJECTION = new String[] {
		SELECTED_CITY_COL_REGION_NAME,
		SELECTED_CITY_COL_REGION_SHOWNAME,
		SELECTED_CITY_COL_REGION_ID};
	
	/**
	 * columnId sits at index 2, right after regionName as in the table. updateTime is last here
	 * (index 8), though it is third from last in CREATE_TABLE_LIFE.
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
		LIFE_COL_UPDATETIME};
	
	/**
	 * Covers all 11 city_index columns. updateTime is index 8 here, after praise and setback,
	 * whereas the table stores it before them.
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
		INDEX_COL_UPDATETIME,
		INDEX_COL_DATE,
		INDEX_COL_WEEKDAY};
	
	/**
	 * ji and yi (indexes 6 and 7) come before lunarcalendar (8) here, the reverse of their order
	 * in CREATE_TABLE_LUNAR.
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
	
	/**
	 * Matches CREATE_TABLE_WARNING column for column, so indexes 0 to 6 follow the table order.
	 */
	public static final String[] WARNING_PROJECTION = new String[] {
		WARNING_COL_ID,
		WARNING_COL_TITLE,
		WARNING_COL_PUBLICDATE,
		WARNING_COL_ALERTDETAIL,
		WARNING_COL_ALERTLEVELTYPE,
		WARNING_COL_WEATHER_ID,
		WARNING_COL_REGION_NAME};
	
	/**
	 * regionName is index 1 and url index 2, the reverse of the table, where url comes second.
	 */
	public static final String[] RECOMMEND_CITY_PROJECTION = new String[] {
		RECOMMEND_CITY_ID,
		RECOMMEND_CITY_REGION_NAME,
		RECOMMEND_CITY_URL};
	
	/**
	 * broadcastStartTime (index 3) precedes broadcastTime (index 4) here, while the table defines
	 * broadcastTime first.
	 */
	public static final String[] BROADCAST_WEATHER_PROJECTION = new String[] {
		BROADCAST_ID,
		BROADCAST_REGION,
		BROADCAST_RATION,
		BROADCAST_START_TIME,
		BROADCAST_TIME,
		BROADCAST_WEATHER,
		BROADCAST_PEOPLE};
	
	/**
	 * Lower-case SQL keywords here and in some other CREATE strings behave the same, since SQLite
	 * keywords are case-insensitive. IF NOT EXISTS makes a repeat run do nothing while the table
	 * exists.
	 */
	public static final String CREATE_TABLE_BROADCAST_WEATHER = "create table if not exists " + BROADCAST_WEATHER_TABLE + "(" +
			BROADCAST_ID + " integer primary key," +
			BROADCAST_REGION + " text," +
			BROADCAST_RATION + " text," +
			BROADCAST_TIME + " text," +
			BROADCAST_START_TIME + " text," +
			BROADCAST_WEATHER + " text," +
			BROADCAST_PEOPLE + " integer)";
	
	/**
	 * Keep this column list in step with WEATHER_PROJECTION, because querying a column the table
	 * lacks throws a no-such-column error. Editing this string does not alter an existing table;
	 * the table must be dropped and rebuilt, as the oldVersion<10 step does.
	 */
	public static final String CREATE_TABLE_WEATHER = "CREATE TABLE IF NOT EXISTS " + WEATHER_TABLE + "(" +
			WEATHER_COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			WEATHER_COL_REGION_NAME + " TEXT," +
			WEATHER_COL_CURRENT_TEMP + " TEXT," +
			WEATHER_COL_AIR_QUALITY + " TEXT," +
			WEATHER_COL_AIR_QUALITY_PUBLISH_TIME + " TEXT," +
			WEATHER_COL_AIR_AQI + " TEXT," +
			WEATHER_COL_PM25 + " TEXT," +
			WEATHER_COL_AIR_QUALITY_DESC + " TEXT," +
			WEATHER_COL_LUNAR + " TEXT," +
			WEATHER_COL_WIND_DERICTION + " TEXT," +
			WEATHER_COL_WEATHER + " TEXT," +
			WEATHER_COL_HIGH_TEMP + " TEXT," +
			WEATHER_COL_LOW_TEMP + " TEXT," +
			WEATHER_COL_RELATIVE_HUMIDITY + " TEXT," +
			WEATHER_COL_PUBLISH_TIME + " TEXT," +
			WEATHER_COL_WIND_POWER + " TEXT," +
			WEATHER_COL_HUMIDITY + " TEXT," +
			WEATHER_COL_WEATHER_SIGN + " TEXT," +
			WEATHER_COL_FORCAST_DATE + " TEXT," +
			WEATHER_COL_TEMPERATURE + " TEXT," +

			WEATHER_COL_UPDATE_TIME + " TEXT," +
			WEATHER_COL_DAY + " TEXT," +
			WEATHER_COL_RTWEATHER + " TEXT," +
			WEATHER_COL_CO + " TEXT, "+
			WEATHER_COL_NO2+" TEXT, "+
			WEATHER_COL_SO2+" TEXT ,"+
			WEATHER_COL_O3+" TEXT, "+
			WEATHER_COL_PM10+" TEXT,"+
			WEATHER_COL_RTWINDDIRECTION+" TEXT,"+
			WEATHER_COL_RTWINDPOWER+" TEXT,"+
			WEATHER_COL_RTRELATIVEHUMIDITY+" TEXT"+
			")";
	
	/**
	 * Because regionName is the TEXT PRIMARY KEY, a second insert of the same region fails the
	 * constraint, and SQLiteDatabase.insert reports that as -1.
	 */
	public static final String CREATE_TABLE_SELECTED_CITY = "CREATE TABLE IF NOT EXISTS " + SELECTED_CITY_TABLE + "(" +
			SELECTED_CITY_COL_REGION_NAME + " TEXT PRIMARY KEY," +
			SELECTED_CITY_COL_REGION_SHOWNAME + " TEXT," +
			SELECTED_CITY_COL_REGION_ID + " TEXT" +
			")";
	
	/**
	 * No unique constraint covers regionName with columnId, so new rows for a city pile up next to
	 * the old ones unless those are deleted first.
	 */
	public static final String CREATE_TABLE_LIFE = "CREATE TABLE IF NOT EXISTS " + LIFE_TABLE + "(" +
			LIFE_COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			LIFE_COL_REGION_NAME + " TEXT,"+
			LIFE_COL_COLUMN_ID + " TEXT," +
			LIFE_COL_COLUMNNAME + " TEXT," +
			LIFE_COL_SUMMARY + " TEXT," +
			LIFE_COL_URL + " TEXT,"+
			LIFE_COL_UPDATETIME + " TEXT," +
			LIFE_COL_PRAISE + " TEXT," +
			LIFE_COL_SETBACK + " TEXT"+
			")";
	
	/**
	 * The onUpgrade step for oldVersion<13 drops and rebuilds this table, so rows stored under
	 * older versions do not survive that upgrade.
	 */
	public static final String CREATE_TABLE_INDEX = "CREATE TABLE IF NOT EXISTS " + INDEX_TABLE + "(" +
			INDEX_COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			INDEX_COL_REGION_NAME + " TEXT,"+
			INDEX_COL_INDEX_TYPE + " TEXT," +
			INDEX_COL_INDEX_NAME + " TEXT," +
			INDEX_COL_SUMMARY + " TEXT," +
			INDEX_COL_CONTENT + " TEXT,"+
			INDEX_COL_UPDATETIME + " TEXT," +
			INDEX_COL_PRAISE + " TEXT," +
			INDEX_COL_SETBACK + " TEXT,"+
			INDEX_COL_DATE + " TEXT,"+
			INDEX_COL_WEEKDAY + " TEXT" +
			")";
	
	/**
	 * Unlike most tables here, lunar rows carry no regionName and are told apart only by date.
	 */
	public static final String CREATE_TABLE_LUNAR = "CREATE TABLE IF NOT EXISTS " + LUNAR_TABLE + "(" +
			LUNAR_COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			LUNAR_COL_DATE + " TEXT,"+
			LUNAR_COL_MEIRITAISHENZHANFANG + " TEXT," +
			LUNAR_COL_PENGZUBAIJI + " TEXT," +
			LUNAR_COL_WUXING + " TEXT," +
			LUNAR_COL_CHONG + " TEXT,"+
			LUNAR_COL_LUNARCALENDAR + " TEXT," +
			LUNAR_COL_JI + " TEXT,"+
			LUNAR_COL_YI + " TEXT" +
			")";
	
	/**
	 * Neither onUpgrade nor reCreateTable drops this table, so editing this string does not change
	 * an existing warning table; createTable only creates it when it is absent.
	 */
	public static final String CREATE_TABLE_WARNING = "CREATE TABLE IF NOT EXISTS " + WARNING_TABLE + "(" +
			WARNING_COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			WARNING_COL_TITLE + " TEXT," +
			WARNING_COL_PUBLICDATE + " TEXT," +
			WARNING_COL_ALERTDETAIL + " TEXT," +
			WARNING_COL_ALERTLEVELTYPE + " TEXT,"+
			WARNING_COL_WEATHER_ID + " INTEGER," +
			WARNING_COL_REGION_NAME + " TEXT" +
			")";
	
	/**
	 * The oldVersion<7 step and reCreateTable(RECOMMEND_CITY_TABLE) both drop and recreate this
	 * table empty.
	 */
	public static final String CREATE_TABLE_RECOMMEND_CITY = "CREATE TABLE IF NOT EXISTS " + RECOMMEND_CITY_TABLE + "(" +
			RECOMMEND_CITY_ID + " INTEGER PRIMARY KEY ," +
			RECOMMEND_CITY_URL + " TEXT," +
			RECOMMEND_CITY_REGION_NAME + " TEXT" + 
			")";
	//天气提醒
	public static final String CREATE_TABLE_WEATHER_CARE = "create table if not exists " + WEATHER_CARE_TABLE + "(" +
			WEATHER_CARE_ID + " integer primary key," +
			WEATHER_CARE_DISPLAY_NAME + " text," +
			WEATHER_CARE_PHONE_NUMBER + " text," +
			WEATHER_CARE_PHOTO_ID + " text," +
			WEATHER_CARE_CONTACT_ID + " text," +
			WEATHER_CARE_REGION + " text," +
			WEATHER_CARE_PHONE_ID + " text)";
	//天气关怀
	public static final String[] WEATHER_CARE_PROJECTION = new String[] {
				WEATHER_CARE_ID,
				WEATHER_CARE_DISPLAY_NAME,
				WEATHER_CARE_PHONE_NUMBER,
				WEATHER_CARE_PHOTO_ID,
				WEATHER_CARE_CONTACT_ID,
				WEATHER_CARE_REGION,
				WEATHER_CARE_PHONE_ID};
	//城市名片
	public static final String[] CITY_CARD_PROJECTION = new String[] {
				CITY_CARD_ID,
				CITY_CARD_REGION,
				CITY_CARD_URL,
				CITY_CARD_NAME,
				CITY_CARD_REMARKS};
		
	/**
	 * Rebuilt for oldVersion<12. reCreateTable matches this table by this full statement string,
	 * not by CITY_CARD_TABLE.
	 */
	public static final String CREATE_TABLE_CITY_CARD = "create table if not exists " + CITY_CARD_TABLE + "(" +
			CITY_CARD_ID + " integer primary key," +
			CITY_CARD_REGION + " text," +
			CITY_CARD_URL + " text," +
			CITY_CARD_NAME + " text," +
			CITY_CARD_REMARKS + " text)";
	
	
	
	/**
	 * Follows the table order, with flag last at index 5.
	 */
	public static final String[] MESSAGE_PROJECTION = new String[] {
		MESSAGE_ID,
		MESSAGE_TITLE,
		MESSAGE_PUBLISHER,
		MESSAGE_TIME,
		MESSAGE_CONTENT,
		MESSAGE_FLAG};
	
	
	/**
	 * _id through flag (indexes 0 to 5) follow the table. The "status" column of
	 * PRIVATE_MESSAGE_TITLE is index 6 and "title" is index 7. userId is last at index 8, though
	 * in the table it precedes the "title" column.
	 */
	public static final String[] PRIVATE_MESSAGE_PROJECTION = new String[] {
		PRIVATE_MESSAGE_ID,
		PRIVATE_MESSAGE_ANSWER,
		PRIVATE_MESSAGE_QUESTION,
		PRIVATE_MESSAGE_TIME,
		PRIVATE_MESSAGE_IPATH,
		PRIVATE_MESSAGE_FLAG,
		PRIVATE_MESSAGE_TITLE,
		PRIVATE_MESSAGE_STATUS,
		PRIVATE_MESSAGE_USERID
		};
		
	/**
	 * Rebuilt for oldVersion<15 in the same step as private_message and weather_24hour.
	 */
	public static final String CREATE_TABLE_MESSAGE = "create table if not exists " + MESSAGE_TABLE + "(" +
		MESSAGE_ID + " integer primary key," +
		MESSAGE_TITLE + " text," +
		MESSAGE_PUBLISHER + " text," +
		MESSAGE_TIME + " text," +
		MESSAGE_CONTENT + " text," +
		MESSAGE_FLAG + " text)";
	
	/**
	 * Both crossed constants appear, so the table has both a status and a title column, whatever
	 * the constant names suggest.
	 */
	public static final String CREATE_PRIVATE_MESSAGE = "CREATE TABLE IF NOT EXISTS " +PRIVATE_MESSAGE_TABLE + "(" +
		PRIVATE_MESSAGE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
		PRIVATE_MESSAGE_ANSWER + " TEXT," +
		PRIVATE_MESSAGE_QUESTION + " TEXT," +
		PRIVATE_MESSAGE_TIME + " TEXT," +
		PRIVATE_MESSAGE_IPATH + " TEXT," +
		PRIVATE_MESSAGE_FLAG + " TEXT," +
		PRIVATE_MESSAGE_TITLE +" TEXT,"+
		PRIVATE_MESSAGE_USERID + " TEXT," +
		PRIVATE_MESSAGE_STATUS + " TEXT)";
	
	
	
	/**
	 * Refers through the DBHelper prefix to WEATHER_24_* constants declared further down; Java
	 * allows that qualified forward reference, and as compile-time constant strings their values
	 * are set, not null. The first entry, INDEX_COL_REGION_NAME, holds "regionName", the same as
	 * WEATHER_24_REGIONNAME, so it selects this table's region column. No _id is projected.
	 */
	public static final String[] WEATHER_24HOUR_PROJECTION = new String[]{
		INDEX_COL_REGION_NAME,
		DBHelper.WEATHER_24_FORCASTDATE,
		DBHelper.WEATHER_24_HUMIDITY,
		DBHelper.WEATHER_24_TEMPERATURE,
		DBHelper.WEATHER_24_WEATHER,
		DBHelper.WEATHER_24_WEATHERSIGN,
		DBHelper.WEATHER_24_WINDDIRECTION,
		DBHelper.WEATHER_24_WINDPOWER
		};
	
	/**
	 * forcastdate is spelled in lower case here unlike weather's forcastDate; SQLite column names
	 * are case-insensitive, so either spelling matches either table.
	 */
	public static final String WEATHER_24HOUR_TABLE = "weather_24hour";
	public static final String WEATHER_24_ID = "_id";
	public static final String WEATHER_24_REGIONNAME = "regionName";
	public static final String WEATHER_24_FORCASTDATE = "forcastdate"; 
	public static final String WEATHER_24_HUMIDITY = "humidity";
	public static final String WEATHER_24_TEMPERATURE = "temperature";
	public static final String WEATHER_24_WEATHER = "weather";
	public static final String WEATHER_24_WEATHERSIGN = "weathersign";
	public static final String WEATHER_24_WINDDIRECTION = "winddirection";
	public static final String WEATHER_24_WINDPOWER = "windpower";
	
	/**
	 * Rebuilt by the oldVersion<15 step, and by reCreateTable only when it is passed this exact
	 * statement string.
	 */
	public static final String CREATE_TABLE_WEAHTER_24HOUR = "CREATE TABLE IF NOT EXISTS " + WEATHER_24HOUR_TABLE + "(" +
			WEATHER_24_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			WEATHER_24_REGIONNAME + " TEXT,"+
			WEATHER_24_FORCASTDATE + " TEXT," +
			WEATHER_24_HUMIDITY + " TEXT," +
			WEATHER_24_TEMPERATURE + " TEXT,"+
			WEATHER_24_WEATHER + " TEXT," +
			WEATHER_24_WEATHERSIGN + " TEXT,"+
			WEATHER_24_WINDDIRECTION + " TEXT,"+
			WEATHER_24_WINDPOWER + " TEXT"+
			")";
	
	/**
	 * Table for sunrise and sunset times per region; an upgraded file gets it from the
	 * oldVersion<16 step.
	 */
	public static final String WEATHER_SUNRISE_SUNSET_TABLE = "weather_sunrise_sunset";
	public static final String SUNRISE_SUNSET_TABLEID = "_id";
	public static final String SUNRISE_SUNSET_REGIONNAME = "regionName";
	public static final String SUNRISE_SUNSET_SUNDOWN = "sundown";
	public static final String SUNRISE_SUNSET_SUNUP = "sunup";
	public static final String SUNRISE_SUNSET_CITY = "city"; 
	public static final String SUNRISE_SUNSET_PUB_DATE = "pub_date";
	public static final String SUNRISE_SUNSET_PROVINCE = "province";
	/**
	 * Leaves out _id, so index 0 is regionName and index 5 is province.
	 */
	public static final String[] SUNRISE_SUNSET_PROJECTION = new String[] {
		SUNRISE_SUNSET_REGIONNAME,
		SUNRISE_SUNSET_SUNDOWN,
		SUNRISE_SUNSET_SUNUP,
		SUNRISE_SUNSET_CITY,
		SUNRISE_SUNSET_PUB_DATE,
		SUNRISE_SUNSET_PROVINCE};
	/**
	 * sundown and sunup are TEXT, so they are kept in whatever format the caller inserts.
	 */
	public static final String CREATE_TABLE_SUNRISE_SUNSET = "CREATE TABLE IF NOT EXISTS " + WEATHER_SUNRISE_SUNSET_TABLE+ "(" +
			SUNRISE_SUNSET_TABLEID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			SUNRISE_SUNSET_REGIONNAME + " TEXT,"+
			SUNRISE_SUNSET_SUNDOWN + " TEXT," +
			SUNRISE_SUNSET_SUNUP + " TEXT," +
			SUNRISE_SUNSET_CITY + " TEXT,"+
			SUNRISE_SUNSET_PUB_DATE + " TEXT," +
			SUNRISE_SUNSET_PROVINCE + " TEXT"+
			")";
	
	
	/**
	 * The null CursorFactory gives SQLite's default cursors. Nothing is opened here; the file is
	 * opened, and upgraded if needed, on the first getWritableDatabase or getReadableDatabase
	 * call.
	 */
	public DBHelper(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Left empty, so a new database file has no tables until createTable runs. Before that, query,
	 * delete and update throw a no-such-table error, and insert returns -1.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {}
	
	/**
	 * Same as getWritableDatabase: the helper keeps the opened database and returns that same
	 * instance on later calls until it is closed.
	 */
	public SQLiteDatabase getSQLiteDatabase(){
		return this.getWritableDatabase();
	}

	/**
	 * SQLiteOpenHelper runs this inside one transaction, so a failure rolls back every step and
	 * leaves the stored version at oldVersion. The steps are separate ifs checked in rising order,
	 * so an old file runs every later step. From version 12, the <13, <15 and <16 blocks run and
	 * rebuild city_index, message, private_message, weather_24hour and weather_sunrise_sunset
	 * empty. Tables that no step touches keep their rows and columns.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops weather without recreating it. Any oldVersion below 6 is also below 10, so the
		// later step recreates it in the same upgrade.
		if(oldVersion<6){
			db.execSQL("DROP TABLE IF EXISTS " + WEATHER_TABLE);
		}
		if(oldVersion<7){
			db.execSQL("DROP TABLE IF EXISTS " + RECOMMEND_CITY_TABLE);
			db.execSQL(CREATE_TABLE_RECOMMEND_CITY);
		}
		if(oldVersion<8){
			db.execSQL("DROP TABLE IF EXISTS " + BROADCAST_WEATHER_TABLE);
			db.execSQL(CREATE_TABLE_BROADCAST_WEATHER);
		}
		if(oldVersion<10){
			db.execSQL("DROP TABLE IF EXISTS " + WEATHER_TABLE);
			db.execSQL(CREATE_TABLE_WEATHER);
		}
		if(oldVersion<11){
			db.execSQL("DROP TABLE IF EXISTS " + WEATHER_CARE_TABLE);
			db.execSQL(CREATE_TABLE_WEATHER_CARE);
		}
		if(oldVersion<12){
			db.execSQL("DROP TABLE IF EXISTS " + CITY_CARD_TABLE);
			db.execSQL(CREATE_TABLE_CITY_CARD);
		}
		
		if(oldVersion<13){
			db.execSQL("DROP TABLE IF EXISTS " + INDEX_TABLE);
			db.execSQL(CREATE_TABLE_INDEX);
		}
		
		// The log call comes before the drops, so oldVersion is recorded even if a later statement
		// throws.
		if(oldVersion<15){
			LogUtil.e("DBHelper","oldVersion="+oldVersion+",重建数据库表MESSAGE_TABLE，PRIVATE_MESSAGE_TABLE，WEATHER_24HOUR_TABLE");
			db.execSQL("DROP TABLE IF EXISTS " + MESSAGE_TABLE);
			db.execSQL(CREATE_TABLE_MESSAGE);
			db.execSQL("DROP TABLE IF EXISTS " + PRIVATE_MESSAGE_TABLE);
			db.execSQL(CREATE_PRIVATE_MESSAGE);
			db.execSQL("DROP TABLE IF EXISTS " + WEATHER_24HOUR_TABLE);
			db.execSQL(CREATE_TABLE_WEAHTER_24HOUR);

		}
		// For a file at version 15 only this step runs: weather_sunrise_sunset is dropped if
		// present and created empty.
		if(oldVersion<16){
			LogUtil.e("DBHelper","oldVersion="+oldVersion+",重建数据库表WEATHER_SUNRISE_SUNSET_TABLE");
			db.execSQL("DROP TABLE IF EXISTS " + WEATHER_SUNRISE_SUNSET_TABLE);
			db.execSQL(CREATE_TABLE_SUNRISE_SUNSET);
		}
	}
	
	/**
	 * Each branch compares the argument with String.equals, so a null argument throws
	 * NullPointerException and a string that matches no branch changes nothing. The first seven
	 * branches match table names such as "weather". The last six match the whole CREATE statement
	 * constant instead, so reCreateTable(MESSAGE_TABLE) does nothing while
	 * reCreateTable(CREATE_TABLE_MESSAGE) rebuilds message. A rebuilt table comes back empty.
	 */
	public void reCreateTable(String tableValue){
		SQLiteDatabase db = getWritableDatabase();
		// The branches are separate ifs, not else-if, but every compared string differs, so at
		// most one branch runs per call.
		if(tableValue.equals(WEATHER_TABLE)){
			db.execSQL("DROP TABLE IF EXISTS " + WEATHER_TABLE);
			db.execSQL(CREATE_TABLE_WEATHER);
		}
		if(tableValue.equals(SELECTED_CITY_TABLE)){
			db.execSQL("DROP TABLE IF EXISTS " + SELECTED_CITY_TABLE);
			db.execSQL(CREATE_TABLE_SELECTED_CITY);
		}
		if(tableValue.equals(LIFE_TABLE)){
			db.execSQL("DROP TABLE IF EXISTS " + LIFE_TABLE);
			db.execSQL(CREATE_TABLE_LIFE);
		}
		if(tableValue.equals(INDEX_TABLE)){
			db.execSQL("DROP TABLE IF EXISTS " + INDEX_TABLE);
			db.execSQL(CREATE_TABLE_INDEX);
		}
		if(tableValue.equals(LUNAR_TABLE)){
			db.execSQL("DROP TABLE IF EXISTS " + LUNAR_TABLE);
			db.execSQL(CREATE_TABLE_LUNAR);
		}
		if(tableValue.equals(RECOMMEND_CITY_TABLE)){
			db.execSQL("DROP TABLE IF EXISTS " + RECOMMEND_CITY_TABLE);
			db.execSQL(CREATE_TABLE_RECOMMEND_CITY);
		}
		if(tableValue.equals(BROADCAST_WEATHER_TABLE)){
			db.execSQL("DROP TABLE IF EXISTS " + BROADCAST_WEATHER_TABLE);
			db.execSQL(CREATE_TABLE_BROADCAST_WEATHER);
		}
		if(tableValue.equals(CREATE_TABLE_WEATHER_CARE)){
			db.execSQL("DROP TABLE IF EXISTS " + WEATHER_CARE_TABLE);
			db.execSQL(CREATE_TABLE_WEATHER_CARE);
		}
		if(tableValue.equals(CREATE_TABLE_CITY_CARD)){
			db.execSQL("DROP TABLE IF EXISTS " + CITY_CARD_TABLE);
			db.execSQL(CREATE_TABLE_CITY_CARD);
		}
		if(tableValue.equals(CREATE_TABLE_MESSAGE)){
			db.execSQL("DROP TABLE IF EXISTS " + MESSAGE_TABLE);
			db.execSQL(CREATE_TABLE_MESSAGE);
		}
		if(tableValue.equals(CREATE_PRIVATE_MESSAGE)){
			db.execSQL("DROP TABLE IF EXISTS " + PRIVATE_MESSAGE_TABLE);
			db.execSQL(CREATE_PRIVATE_MESSAGE);
		}
		if(tableValue.equals(CREATE_TABLE_WEAHTER_24HOUR)){
			db.execSQL("DROP TABLE IF EXISTS " + WEATHER_24HOUR_TABLE);
			db.execSQL(CREATE_TABLE_WEAHTER_24HOUR);
		}
		if(tableValue.equals(CREATE_TABLE_SUNRISE_SUNSET)){
			db.execSQL("DROP TABLE IF EXISTS " + WEATHER_SUNRISE_SUNSET_TABLE);
			db.execSQL(CREATE_TABLE_SUNRISE_SUNSET);
		}
		
	}
	
	/**
	 * Runs all fourteen CREATE ... IF NOT EXISTS statements. Because onCreate is empty, this is
	 * what gives a new file its tables; a repeat call leaves existing tables and rows alone and
	 * only adds the missing ones.
	 */
	public void createTable(){
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(CREATE_TABLE_WEATHER);
		db.execSQL(CREATE_TABLE_SELECTED_CITY);
		db.execSQL(CREATE_TABLE_LIFE);
		db.execSQL(CREATE_TABLE_INDEX);
		db.execSQL(CREATE_TABLE_LUNAR);
		db.execSQL(CREATE_TABLE_WARNING);
		db.execSQL(CREATE_TABLE_RECOMMEND_CITY);
		db.execSQL(CREATE_TABLE_BROADCAST_WEATHER);
		db.execSQL(CREATE_TABLE_WEATHER_CARE);
		db.execSQL(CREATE_TABLE_CITY_CARD);
		db.execSQL(CREATE_TABLE_MESSAGE);
		db.execSQL(CREATE_PRIVATE_MESSAGE);
		db.execSQL(CREATE_TABLE_WEAHTER_24HOUR);
		db.execSQL(CREATE_TABLE_SUNRISE_SUNSET);
	}
	
	 /**
	  * Passes null for groupBy and having. The returned Cursor belongs to the caller, who must
	  * close it. A null projection returns every column, and each "?" in selection is bound from
	  * selectionArgs in order.
	  */
	 public Cursor query(String tableName, String[] projection, String selection, String[] selectionArgs, String sortOrder){
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
		return c;
	}

	/**
	 * SQLiteDatabase.insert returns the new row id, or -1 when SQLite rejects the row, such as a
	 * duplicate regionName in selected_city.
	 */
	public long insert(String tableName, ContentValues cv){
		SQLiteDatabase db = getWritableDatabase();
		// Starts at 0, so the method returns 0 when db.insert throws. getWritableDatabase sits
		// outside the try, so a failure to open the database still reaches the caller.
		long l = 0;
		try{
			l = db.insert(tableName, null, cv);
		}catch(Exception e){
			e.printStackTrace();
		}
		return l;
	}

	/**
	 * A null where deletes every row of the table; the deleted-row count from
	 * SQLiteDatabase.delete is discarded.
	 */
	public void delete(String tableName, String where, String[] whereArgs){
		SQLiteDatabase db = getWritableDatabase();
		db.delete(tableName, where, whereArgs);
	}

	/**
	 * A null where updates every row; the updated-row count is not returned, so a caller cannot
	 * tell whether any row matched.
	 */
	public void update(String tableName, ContentValues cv, String where, String[] whereArgs){
		SQLiteDatabase db = getWritableDatabase();
		db.update(tableName, cv, where, whereArgs);
	}

}
