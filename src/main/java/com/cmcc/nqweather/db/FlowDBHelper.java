/*
 * Opens flow.db, a SQLite database with one flow table of traffic records. Each record has a date,
 * a network type, received, sent and total amounts, and tempFlowRx, tempFlowTx, tempFlow and
 * tempType columns. Each wrapper gets the database from the helper, hands the call straight to
 * SQLiteDatabase and leaves it open. The methods that return a cursor pass it to the caller, who
 * must close it. createTable, reCreateTable and onUpgrade run the create statement, and
 * findFlowGroupByDateAndType totals the temp columns per day and type.
 */
package com.cmcc.nqweather.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 流量数据库帮助类
 * 名称：flow
 * 
 * 列：(FLOW_COL_ID,FLOW_COL_DATE,FLOW_COL_TYPE,FLOW_COL_MOBILERX,FLOW_COL_MOBILETX,FLOW_COL_TOTAL)
 * (日期，网络类型，接收流量，发送流量，总流量，临时流量，临时网络类型)
 *
 */
public class FlowDBHelper extends SQLiteOpenHelper {

	
	public static final String DATABASE_NAME = "flow.db";
	
	private Context mContext;

	/**
	 * Raising this value runs onUpgrade on existing installs, which drops the flow table together
	 * with all its rows.
	 */
	private final static int DATABASE_VERSION = 2;

	public static final String FLOW_TABLE = "flow";
	public static final String FLOW_COL_ID = "_id";
	public static final String FLOW_COL_DATE = "date";
	public static final String FLOW_COL_TYPE = "type";

	public static final String FLOW_COL_MOBILERX = "flowRx";
	public static final String FLOW_COL_MOBILETX = "flowTx";
	public static final String FLOW_COL_TOTAL = "totalFlow";
	
	/**
	 * 取各日流量表中的临时数据
	 */
	public static final String FLOW_COL_TEMPFLOWRX = "tempFlowRx";
	public static final String FLOW_COL_TEMPFLOWTX = "tempFlowTx";
	public static final String FLOW_COL_TEMPFLOW = "tempFlow";
	public static final String FLOW_COL_TEMPTYPE = "tempType";

	/**
	 * Every value column is TEXT; SQLite's sum() reads numeric-looking text as numbers, and the
	 * grouped query depends on that.
	 */
	public static final String CREATE_TABLE_FLOW = "CREATE TABLE IF NOT EXISTS " + FLOW_TABLE + "("
			+ FLOW_COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
			+ FLOW_COL_DATE + " TEXT," 
			+ FLOW_COL_TYPE + " TEXT," 
			+ FLOW_COL_MOBILERX + " TEXT,"
			+ FLOW_COL_MOBILETX + " TEXT,"
			+ FLOW_COL_TOTAL + " TEXT,"
			+ FLOW_COL_TEMPFLOWRX+" TEXT,"
			+ FLOW_COL_TEMPFLOWTX+" TEXT,"
			+ FLOW_COL_TEMPFLOW + " TEXT,"
			+ FLOW_COL_TEMPTYPE + " TEXT"
			+ ")";

	/**
	 * Leaves out tempFlowRx and tempFlowTx, so a query using this projection does not return those
	 * two columns.
	 */
	public static final String FLOW_PROJECTION[] = new String[] {
		FLOW_COL_ID, 
		FLOW_COL_DATE, 
		FLOW_COL_TYPE,
		FLOW_COL_MOBILERX,
		FLOW_COL_MOBILETX,
		FLOW_COL_TOTAL,
		FLOW_COL_TEMPFLOW,
		FLOW_COL_TEMPTYPE
	};

	public FlowDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	
	public SQLiteDatabase getSQLiteDatabase() {
		return getWritableDatabase();
	}

	// 升级数据库的时候，删除原表，重新建表
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping before creating means an upgrade discards every stored row rather than keeping
		// the old layout.
		db.execSQL("DROP TABLE IF EXISTS " + FLOW_TABLE);
		db.execSQL(CREATE_TABLE_FLOW);
	}
	
	/**
	 * 了类型删除表中的数据，重新创建
	 * @param type
	 */
	public void reCreateTable(String type){
		SQLiteDatabase db = getWritableDatabase();
		// Only the exact name "flow" triggers the rebuild; any other string does nothing, and a
		// null type throws NullPointerException.
		if(type.equals(FLOW_TABLE)){
			db.execSQL("DROP TABLE IF EXISTS " + FLOW_TABLE);			
			db.execSQL(CREATE_TABLE_FLOW);
		}
	}
	
	/**
	 * 重建各日流量表
	 */
	public void createTable(){
		SQLiteDatabase db = getWritableDatabase();		
		// Because of if not exists, this does nothing on an existing table and its rows are kept.
		db.execSQL(CREATE_TABLE_FLOW);
	}
	
	/**
	 * 查询
	 * @param tableName      表格名
	 * @param projection     要返回的列，为null时返回所有的列
	 * @param selection      筛选条件
	 * @param selectionArgs  筛选条件值
	 * @param sortOrder      排序
	 * @return
	 */
	public Cursor query(String tableName, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The returned cursor stays tied to the open database; the caller must close it.
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
		return c;
	}
	
	/**
	 * 插入
	 * @param tableName  表格名
	 * @param cv 		 ContentValues
	 * @return
	 */
	public long insert(String tableName, ContentValues cv){
		SQLiteDatabase db = getWritableDatabase();
		// Returns 0 when an exception was caught, otherwise SQLite's result: the new row id, or -1
		// for a failure SQLite reports itself.
		long l = 0;
		try {
			l = db.insert(tableName, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return l;
	}

	/**
	 * 删除
	 * @param tableName  表格名
	 * @param where      筛选条件
	 * @param whereArgs  筛选条件值
	 */
	public void delete(String tableName, String where, String[] whereArgs) {
		SQLiteDatabase db = getWritableDatabase();
		// A null where clause deletes every row; the count of deleted rows is not returned.
		db.delete(tableName, where, whereArgs);
	}
	
	/**
	 * 更新
	 * @param tableName  表格名
	 * @param cv		 ContentValues
	 * @param where      筛选条件
	 * @param whereArgs  筛选条件值
	 */
	public void update(String tableName, ContentValues cv, String where, String[] whereArgs){
		SQLiteDatabase db = getWritableDatabase();
		db.update(tableName, cv, where, whereArgs);
	}
	
	/**
	 * 查找每日流量按类型分组
	 * @return
	 */
	public Cursor findFlowGroupByDateAndType() {
		SQLiteDatabase db = getReadableDatabase();
		// Rows whose tempType is empty or NULL are left out, and the rest are grouped by the
		// calendar day of date and by tempType. For example, three rows on one day with tempType
		// A, A, B and tempFlow 10, 20, 5 give two rows, with tempTotalFlow 30 and 5. The columns
		// from SELECT * come from a single row of each group and are not summed.
		String sql = "SELECT * ," 
		//按日期日期分组
		+"strftime('%Y-%m-%d',date)AS tempDate," 
		//求每天的总流量
		+"sum(tempFlow) AS tempTotalFlow," 
		//求每天总接收流量
		+"sum(tempFlowRx) AS tempTotalFlowRx," 
		//求每天总发送流量
		+"sum(tempFlowTx) AS tempTotalFlowTx " 
		+"FROM flow  WHERE tempType!='' GROUP BY tempDate ,tempType order by tempDate";
		// The caller owns the returned cursor and must close it.
		Cursor cursor = db.rawQuery(sql, null);
		return cursor;
	}
	
}
