/*
 * Keeps the province list in provinceTable of the shared SQLite database and turns rows back into
 * ProvinceEntity objects. One instance holds the writable handle from DBHelper. Both list readers
 * sort by province id and differ only in whether they filter on the municipality flag. saveAll
 * replaces the table's contents: it clears the table first, then inserts each entry. It uses
 * isExitProvince and updateProvinceEntity to fold together entries whose names repeat within the
 * list.
 */
package com.zentezo.yellowpage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.zentezo.yellowpage.entity.ProvinceEntity;

import java.util.ArrayList;
import java.util.Iterator;

public class ProvinceDBManager {
	
	public static final String KEY_ID = "_id";
	public static final String KEY_NAME = "province_name";
	public static final String KEY_PROVINCE_ID = "province_id";
	public static final String KEY_ISMUNICIPALITY = "province_isMunicipality";
	public static final String KEY_EXTRA_ONE = "extra_one";
	public static final String KEY_EXTRA_TWO = "extra_two";
	
	/**
	 * Created by the first getInstance call; later calls return it and ignore their context.
	 */
	private static ProvinceDBManager mInstance;
	private Context mContext;
	private SQLiteDatabase mDb;
    private DBHelper mHelper;
	
	private ProvinceDBManager(Context context) {
		mContext = context;
		mHelper = DBHelper.getInstance(mContext);
		mDb = mHelper.getWritableDatabase();
	}
	
	public static ProvinceDBManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ProvinceDBManager(context);
		}
		return mInstance;
	}
	
	public Uri getDatabaseUri() {
		String strPath = mContext.getDatabasePath("aspire_yp.db").getAbsolutePath();
		return Uri.parse("content://" + strPath);
	}
	
	/**
	 * 判断是否存在该省份
	 */
	public boolean isExitProvince(String name) {
		boolean isExit = false;
		Cursor c = null;
		c = mDb.query("provinceTable", new String[]{
				KEY_ID
		}, KEY_NAME + "=?", new String[] {
				name
		}, null, null, null);
		// True when any row with this name has a non-empty _id; no rows leave it false.
		while(c.moveToNext()) {
			String item_id = c.getString(c.getColumnIndex(KEY_ID));
			if (!TextUtils.isEmpty(item_id)) {
				isExit = true;
			}
		}
		if (c != null) {
			c.close();
		}
		return isExit;
	}
	
	/**
	 * 按是否直辖市获取省份列表
	 */
	public ArrayList<ProvinceEntity> getProvinceList(int isMunicipality) {
		ArrayList<ProvinceEntity> list = new ArrayList<ProvinceEntity>();
		mDb.beginTransaction();
		Cursor mCursor = null;
		try {
			// The int flag is bound as its string form, so 1 becomes "1", and only rows whose flag
			// column equals it are returned.
			mCursor = mDb.query("provinceTable", new String[] { KEY_ID,
					KEY_NAME, KEY_PROVINCE_ID, KEY_ISMUNICIPALITY }, KEY_ISMUNICIPALITY + "=?", new String[] { String.valueOf(isMunicipality) },
					null, null, KEY_PROVINCE_ID);
			while (mCursor.moveToNext()) {
				int province_id = mCursor.getInt(mCursor.getColumnIndex(KEY_PROVINCE_ID));
				String province_name = mCursor.getString(mCursor.getColumnIndex(KEY_NAME));
				ProvinceEntity entity = new ProvinceEntity();
				entity.setProvinceId(province_id);
				entity.setName(province_name);
				// The flag is taken from the argument, which equals the row value because of the
				// filter.
				entity.setMunicipality(isMunicipality);
				list.add(entity);
			}
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			mDb.endTransaction();
		}
		return list;
	}
	
	/**
	 * 获取所有的省份信息
	 */
	public ArrayList<ProvinceEntity> getAllProvinceList() {
		ArrayList<ProvinceEntity> list = new ArrayList<ProvinceEntity>();
		mDb.beginTransaction();
		Cursor mCursor = null;
		try {
			mCursor = mDb.query("provinceTable", new String[] { KEY_ID,
					KEY_NAME, KEY_PROVINCE_ID, KEY_ISMUNICIPALITY }, null, null,
					null, null, KEY_PROVINCE_ID);
			while (mCursor.moveToNext()) {
				int province_id = mCursor.getInt(mCursor.getColumnIndex(KEY_PROVINCE_ID));
				String province_name = mCursor.getString(mCursor.getColumnIndex(KEY_NAME));
				int isMunicipality = mCursor.getInt(mCursor.getColumnIndex(KEY_ISMUNICIPALITY));
				ProvinceEntity entity = new ProvinceEntity();
				entity.setProvinceId(province_id);
				entity.setName(province_name);
				entity.setMunicipality(isMunicipality);
				list.add(entity);
			}
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			mDb.endTransaction();
		}
		return list;
	}
	
	/**
	 * 插入所有省份
	 */
	public void saveAll(ArrayList<ProvinceEntity> mList) {
		// The table is cleared before the transaction begins, so the deletion stays in effect even
		// if the inserts later roll back. A null list then throws from the copy constructor below.
		deleteAll();
		ArrayList<ProvinceEntity> mData = new ArrayList<ProvinceEntity>(mList);
		mDb.beginTransaction();
		try{
			Iterator<ProvinceEntity> resultIter =  mData.iterator();
			while(resultIter.hasNext()){
				ProvinceEntity item = resultIter.next();
				// The table was just emptied, so a match here can only be an earlier entry of this
				// list with the same name. That row then takes this entry's id and flag.
				if (!isExitProvince(item.getName())) {
					// Positional insert: a null _id, then province id, name, flag and two null
					// extra columns.
					mDb.execSQL("INSERT INTO provinceTable"
							+ " VALUES(null,?,?,?,?,?)", new Object[] {
									item.getProvinceId(),item.getName(), item.getMunicipality(), null, null});
				} else {
					updateProvinceEntity(item);
				}
			}
		mDb.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}  finally {
			mDb.endTransaction();
		}
	}
	
	/**
	 * Sets province id and flag on every row with this name; the name itself is the match key and
	 * is not changed.
	 */
	public void updateProvinceEntity(ProvinceEntity entity) { 
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_PROVINCE_ID, entity.getProvinceId());
		initialValues.put(KEY_ISMUNICIPALITY, entity.getMunicipality());
		mDb.update("provinceTable", initialValues, KEY_NAME + "=?",
				new String[] { entity.getName() });
	}
	
	/**
	 * 删除表中所有数据
	 * @return 删除的行数
	 */
	public int deleteAll() {
		// A null WHERE clause removes every row and returns how many were deleted.
		int result = mDb.delete("provinceTable",null,null);
		return result;
	}
}
