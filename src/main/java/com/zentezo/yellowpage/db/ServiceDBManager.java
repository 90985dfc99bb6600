/*
 * Stores service entries in serviceTable of the shared SQLite database and maps rows back to
 * ServiceEntity objects. One instance per process reuses DBHelper's writable handle.
 * getServiceListById and getAllServiceList read the same columns. They differ in filter, sort
 * order and where each entity's catalog id comes from. saveAll replaces the table inside a single
 * transaction: it deletes every row, then inserts each entry. For a name repeated within the list
 * it calls updateServiceEntity instead of inserting again.
 */
package com.zentezo.yellowpage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.zentezo.yellowpage.entity.ServiceEntity;

import java.util.ArrayList;
import java.util.Iterator;

public class ServiceDBManager {
	
	public static final String KEY_ID = "_id";
	public static final String KEY_SERVICE_ID = "service_id";
	public static final String KEY_NAME = "service_name";
	public static final String KEY_SUBNAME = "service_subname";
	public static final String KEY_LOGO = "service_logo";
	public static final String KEY_DESC = "service_desc";
	public static final String KEY_TYPE = "service_type";
	public static final String KEY_PATH = "service_path";
	public static final String KEY_DATA = "service_data";
	public static final String KEY_SHOWTYPE = "service_showtype";
	public static final String KEY_CATALOG_ID = "service_catalogid";
	public static final String KEY_CATALOG_ID2 = "service_catalogid2";
	public static final String KEY_CATALOG_ID3 = "service_catalogid3";
	public static final String KEY_EXTRA_ONE = "extra_one";
	public static final String KEY_EXTRA_TWO = "extra_two";
	
	/**
	 * Created by the first getInstance call; later calls return it and ignore their context
	 * argument.
	 */
	private static ServiceDBManager mInstance;
	private Context mContext;
	private SQLiteDatabase mDb;
    private DBHelper mHelper;
	
	private ServiceDBManager(Context context) {
		mContext = context;
		mHelper = DBHelper.getInstance(mContext);
		mDb = mHelper.getWritableDatabase();
	}
	
	public static ServiceDBManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ServiceDBManager(context);
		}
		return mInstance;
	}
	
	public Uri getDatabaseUri() {
		String strPath = mContext.getDatabasePath("aspire_yp.db").getAbsolutePath();
		return Uri.parse("content://" + strPath);
	}
	
	/**
	 * 判断是否存在该服务
	 */
	public boolean isExitServiceByName(String name) {
		boolean isExit = false;
		Cursor c = null;
		c = mDb.query("serviceTable", new String[]{
				KEY_ID
		}, KEY_NAME + "=?", new String[] {
				name
		}, null, null, null);
		// Any row with this name and a non-empty _id sets the flag; no matching row leaves it
		// false.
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
	 * 判断是否存在该服务（按服务名称列匹配）
	 */
	public boolean isExitServiceById(String id) {
		boolean isExit = false;
		Cursor c = null;
		
		// The argument is compared against the name column, so a value passed here finds a row
		// only if some service name equals that exact text.
		c = mDb.query("serviceTable", new String[]{
						KEY_ID
				}, KEY_NAME + "=?", new String[] {
				id
		}, null, null, null);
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
	 * 通过ID组装列表项数据
	 */
	public ArrayList<ServiceEntity> getServiceListById(String catalogid) {
		ArrayList<ServiceEntity> list = new ArrayList<ServiceEntity>();
		// Read-only work inside a transaction. On an exception the success mark is skipped, and
		// the partly filled list is returned.
		mDb.beginTransaction();
		Cursor mCursor = null;
		try {
			// Rows with the given catalog id in _id order. Each entity's catalog list is filled
			// from the argument, so it holds exactly that one value.
			mCursor = mDb.query("serviceTable", new String[] { KEY_ID,
					KEY_SERVICE_ID, KEY_NAME, KEY_SUBNAME, KEY_LOGO,
					KEY_DESC, KEY_TYPE, KEY_PATH, KEY_SHOWTYPE, KEY_DATA,
					KEY_CATALOG_ID }, KEY_CATALOG_ID + "=?", new String[] { catalogid },
					null, null, KEY_ID);
			while (mCursor.moveToNext()) {
				String service_id = mCursor.getString(mCursor
						.getColumnIndex(KEY_SERVICE_ID));
				String service_name = mCursor.getString(mCursor
						.getColumnIndex(KEY_NAME));
				String service_subname = mCursor.getString(mCursor
						.getColumnIndex(KEY_SUBNAME));
				String service_logo = mCursor.getString(mCursor
						.getColumnIndex(KEY_LOGO));
				String service_desc = mCursor.getString(mCursor
						.getColumnIndex(KEY_DESC));
				String service_type = mCursor.getString(mCursor
						.getColumnIndex(KEY_TYPE));
				String service_path = mCursor.getString(mCursor
						.getColumnIndex(KEY_PATH));
				String service_data = mCursor.getString(mCursor
						.getColumnIndex(KEY_DATA));
				String service_showtype = mCursor.getString(mCursor
						.getColumnIndex(KEY_SHOWTYPE));

				ServiceEntity entity = new ServiceEntity();
				entity.setId(service_id);
				entity.setName(service_name);
				entity.setSubName(service_subname);
				entity.setLogo(service_logo);
				ArrayList<String> cataLogIdList = new ArrayList<String>();
				cataLogIdList.add(catalogid);
				entity.setCatalogIds(cataLogIdList);
				entity.setShowType(service_showtype);
				entity.setData(service_data);
				entity.setDesc(service_desc);
				entity.setPath(service_path);
				entity.setType(service_type);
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
	 * 获取所有数据
	 */
	public ArrayList<ServiceEntity> getAllServiceList() {
		ArrayList<ServiceEntity> list = new ArrayList<ServiceEntity>();
		mDb.beginTransaction();
		Cursor mCursor = null;
		try {
			// All rows sorted by catalog id, so entries of one catalog come out together. Each
			// entity's single catalog id is read from its own row.
			mCursor = mDb.query("serviceTable", new String[] { KEY_ID,
					KEY_SERVICE_ID, KEY_NAME, KEY_SUBNAME, KEY_LOGO,
					KEY_DESC, KEY_TYPE, KEY_PATH, KEY_SHOWTYPE, KEY_DATA,
					KEY_CATALOG_ID }, null, null, null,
					null, KEY_CATALOG_ID);
			while (mCursor.moveToNext()) {
				String catalog_id = mCursor.getString(mCursor
						.getColumnIndex(KEY_CATALOG_ID));
				String service_id = mCursor.getString(mCursor
						.getColumnIndex(KEY_SERVICE_ID));
				String service_name = mCursor.getString(mCursor
						.getColumnIndex(KEY_NAME));
				String service_subname = mCursor.getString(mCursor
						.getColumnIndex(KEY_SUBNAME));
				String service_logo = mCursor.getString(mCursor
						.getColumnIndex(KEY_LOGO));
				String service_desc = mCursor.getString(mCursor
						.getColumnIndex(KEY_DESC));
				String service_type = mCursor.getString(mCursor
						.getColumnIndex(KEY_TYPE));
				String service_path = mCursor.getString(mCursor
						.getColumnIndex(KEY_PATH));
				String service_data = mCursor.getString(mCursor
						.getColumnIndex(KEY_DATA));
				String service_showtype = mCursor.getString(mCursor
						.getColumnIndex(KEY_SHOWTYPE));

				ServiceEntity entity = new ServiceEntity();
				entity.setId(service_id);
				entity.setName(service_name);
				entity.setSubName(service_subname);
				entity.setLogo(service_logo);
				ArrayList<String> cataLogIdList = new ArrayList<String>();
				cataLogIdList.add(catalog_id);
				entity.setCatalogIds(cataLogIdList);
				entity.setShowType(service_showtype);
				entity.setData(service_data);
				entity.setDesc(service_desc);
				entity.setPath(service_path);
				entity.setType(service_type);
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
	 * 插入所有数据
	 */
	public void saveAll(ArrayList<ServiceEntity> mList) {
		// The delete runs inside this transaction, so a failure anywhere rolls back to the
		// previous contents instead of leaving the table empty.
		mDb.beginTransaction();
		try {
			deleteAll();
			// A null list throws here and the catch absorbs it. The transaction then ends without
			// the success mark, and the old rows remain.
			Iterator<ServiceEntity> resultIter = mList.iterator();
			while (resultIter.hasNext()) {
				ServiceEntity item = resultIter.next();
				// After the delete, a name match can only come from an earlier item of this list.
				// For example, two items with the same name insert the first and take only the
				// logo from the second. The INSERT is positional: a null _id plus 14 values, the
				// last four null. Only the first catalog id is stored, and get(0) on an empty
				// catalog list throws, which rolls back the whole batch.
				if (!isExitServiceByName(item.getName())) {// 如果没有查到数据库中存在该服务则认为该条为新增数据
					// 插入表格中
					mDb.execSQL(
							"INSERT INTO serviceTable"
									+ " VALUES(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { item.getId(), item.getName(),
									item.getSubName(), item.getLogo(),
									item.getDesc(), item.getType(),
									item.getPath(), item.getData(),
									item.getShowType(),item.getCatalogIds().get(0), null, null, null, null });
				} else {// 如果查询到本地存在该记录则进行更新
					updateServiceEntity(item);
				}
			}
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDb.endTransaction();
		}
	}
	
	/**
	 * Changes only the logo of rows whose name matches. The other fields of a repeated item are
	 * not applied.
	 */
	public void updateServiceEntity(ServiceEntity entity) { 
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_LOGO, entity.getLogo());
		mDb.update("serviceTable", initialValues, KEY_NAME + "=?",
				new String[] { entity.getName() });
	}
	
	/**
	 * 删除表中所有数据
	 * @return 删除的行数
	 */
	public int deleteAll() {
		// A null WHERE clause removes every row. It returns the number deleted and is committed or
		// rolled back with the caller's open transaction.
		int result = mDb.delete("serviceTable",null,null);
		return result;
	}
	
	
}
