/*
 * Stores directory number entries in numberTable of the shared SQLite database and rebuilds
 * NumberEntity objects from those rows. One instance per process takes DBHelper's writable
 * database and reuses it for every query, update and transaction. The three list readers select
 * the same columns in _id order. Each maps a row into an entity with exactly one catalog id and
 * one PhonesEntity. saveAll merges an incoming list inside one transaction, using
 * isExitServiceById to choose between a positional INSERT and updateServiceEntity for each entry.
 */
package com.zentezo.yellowpage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.entity.PhonesEntity;

import java.util.ArrayList;
import java.util.Iterator;

public class NumbersDBManager {
	
	/**
	 * Column names used by the queries and by updateServiceEntity; the INSERT in saveAll binds by
	 * position and never refers to them.
	 */
	public static final String KEY_ID = "_id";
	public static final String NUM_PAGEID = "num_pageid";
	public static final String NUM_CATALOGID = "num_catalogid";
	public static final String NUM_TYPE = "num_type";
	public static final String NUM_NAME = "num_name";
	public static final String NUM_PHONE = "num_phone";
	public static final String NUM_LOGO = "num_logo";
	public static final String NUM_DESC = "num_desc";
	public static final String NUM_WEBSITE = "num_website";
	public static final String NUM_BANNER = "num_banner";
	public static final String NUM_ADDRESS= "num_address";
	public static final String NUM_WEIBO = "num_weibo";
	public static final String NUM_RANKING = "num_ranking";
	public static final String NUM_SOURCE = "num_sourse";
	public static final String NUM_TAG = "num_tag";
	public static final String NUM_LINKTYPE = "num_linktype";
	public static final String NUM_LINKPATH = "num_linkpath";
	public static final String NUM_LINKDATA= "num_linkdata";
	public static final String NUM_CATALOGID2 = "num_catalogid2";
	
	
	public static final String KEY_EXTRA_ONE = "extra_one";
	public static final String KEY_EXTRA_TWO = "extra_two";
	public static final String KEY_EXTRA_THREE= "extra_three";
	public static final String KEY_EXTRA_FOUR = "extra_four";
	
	/**
	 * Created by the first getInstance call; the Context passed then is the one this object keeps.
	 */
	private static NumbersDBManager mInstance;
	private Context mContext;
	private SQLiteDatabase mDb;
    private DBHelper mHelper;
	
	private NumbersDBManager(Context context) {
		mContext = context;
		mHelper = DBHelper.getInstance(mContext);
		// The writable handle is opened once here and shared by every later query, update and
		// transaction of this instance.
		mDb = mHelper.getWritableDatabase();
	}
	
	/**
	 * After the first call the context argument is ignored and the cached instance is returned.
	 */
	public static NumbersDBManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new NumbersDBManager(context);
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
		c = mDb.query("numberTable", new String[]{
				KEY_ID
		}, NUM_NAME + "=?", new String[] {
				name
		}, null, null, null);
		// The loop does not stop at the first hit. Any row whose _id reads as non-empty sets the
		// flag, so one or more matches give true and none gives false.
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
	 * 通过id判断是否存在该服务
	 */
	public boolean isExitServiceById(String id) { 
		boolean isExit = false;
		Cursor c = null;
		// Matches on the page id column, not on _id; saveAll relies on this to decide between
		// insert and update.
		c = mDb.query("numberTable", new String[]{
				KEY_ID
		}, NUM_PAGEID + "=?", new String[] {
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
	public ArrayList<NumberEntity> getNumbersListById(String catalogid) {
		ArrayList<NumberEntity> list = new ArrayList<NumberEntity>();
		// setTransactionSuccessful is reached only after every row is mapped. An exception skips
		// it, and the rows gathered so far are still returned.
		mDb.beginTransaction();
		Cursor mCursor = null;
		try {
			mCursor = mDb.query("numberTable", new String[] { KEY_ID,
					NUM_PAGEID, NUM_CATALOGID, NUM_LOGO, NUM_NAME,
					NUM_WEBSITE, NUM_PHONE }, NUM_CATALOGID + "=?", new String[] { catalogid },
					null, null, KEY_ID);
			while (mCursor.moveToNext()) {
				String pageid = mCursor.getString(mCursor
						.getColumnIndex(NUM_PAGEID));
				String name = mCursor.getString(mCursor
						.getColumnIndex(NUM_NAME));

				String logo = mCursor.getString(mCursor
						.getColumnIndex(NUM_LOGO));
				
				String phone = mCursor.getString(mCursor
						.getColumnIndex(NUM_PHONE));
				
				String website = mCursor.getString(mCursor
						.getColumnIndex(NUM_WEBSITE));
				

				NumberEntity entity = new NumberEntity();
				entity.setPageId(pageid);
				entity.setName(name);
				entity.setLogo(logo);
				
				// The catalog list is filled from the argument, which equals the row's column
				// value by the WHERE clause, so it always holds exactly that one id.
				ArrayList<String> cataLogIdList = new ArrayList<String>();
				
				
				cataLogIdList.add(catalogid);
				
				entity.setCatalogIds(cataLogIdList);
				entity.setWebsite(website);
				
				// Each row yields a single phone, so the phone list always has one element, whose
				// phone is null when the column is null.
				ArrayList<PhonesEntity> mPhoneslist= new ArrayList<PhonesEntity>();
				
				PhonesEntity Entity= new PhonesEntity();
				Entity.setPhone(phone);
				mPhoneslist.add(Entity);
				entity.setPhones(mPhoneslist);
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
	 * 返回数据总数
	 */
	public int getNumbersListSize() {	
		int resultSize = 0;
		Cursor mCursor = null;
		try {
			mCursor = mDb.query("numberTable", new String[] { KEY_ID,
					NUM_PAGEID, NUM_CATALOGID, NUM_LOGO, NUM_NAME,
					NUM_WEBSITE, NUM_PHONE, }, null, null,
					null, null, KEY_ID);
			// Counts every row of numberTable; the chosen columns and sort order do not change the
			// count. It returns 0 if the query throws.
			resultSize= mCursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return resultSize;
	}
	
	
	/**
	 * 获取所有数据
	 */
	public ArrayList<NumberEntity> getAllNumbersList() {
		ArrayList<NumberEntity> list = new ArrayList<NumberEntity>();
		mDb.beginTransaction();
		Cursor mCursor = null;
		try {
			mCursor = mDb.query("numberTable", new String[] { KEY_ID,
					NUM_PAGEID, NUM_CATALOGID, NUM_LOGO, NUM_NAME,
					NUM_WEBSITE, NUM_PHONE, }, null, null,
					null, null, KEY_ID);
			while (mCursor.moveToNext()) {
				// Unlike getNumbersListById, the catalog id here comes from each row's own column.
				String catalogid = mCursor.getString(mCursor
						.getColumnIndex(NUM_CATALOGID));
				
				String pageid = mCursor.getString(mCursor
						.getColumnIndex(NUM_PAGEID));
				
				String name = mCursor.getString(mCursor
						.getColumnIndex(NUM_NAME));

				String logo = mCursor.getString(mCursor
						.getColumnIndex(NUM_LOGO));
				
				String phone = mCursor.getString(mCursor
						.getColumnIndex(NUM_PHONE));
				
				String website = mCursor.getString(mCursor
						.getColumnIndex(NUM_WEBSITE));
				

				NumberEntity entity = new NumberEntity();
				entity.setPageId(pageid);
				entity.setName(name);
				entity.setLogo(logo);
				ArrayList<String> cataLogIdList = new ArrayList<String>();
				cataLogIdList.add(catalogid);
				entity.setCatalogIds(cataLogIdList);
				entity.setWebsite(website);
				
				ArrayList<PhonesEntity> mPhoneslist= new ArrayList<PhonesEntity>();
				
				PhonesEntity Entity= new PhonesEntity();
				Entity.setPhone(phone);
				mPhoneslist.add(Entity);
				entity.setPhones(mPhoneslist);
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
	 * 获取搜索到的数据
	 */
	public ArrayList<NumberEntity> getNumbersListBySearch(String searchstring) {
		ArrayList<NumberEntity> list = new ArrayList<NumberEntity>();
		mDb.beginTransaction();
		Cursor mCursor = null;
		try {
			// The search text is wrapped as %text%, so it matches names containing it anywhere.
			// For example, ab matches cab and abc. An empty string matches every row with a
			// non-null name.
			mCursor = mDb.query("numberTable", new String[] { KEY_ID,
					NUM_PAGEID, NUM_CATALOGID, NUM_LOGO, NUM_NAME,
					NUM_WEBSITE, NUM_PHONE, }, NUM_NAME+"  like ?", new String[] { "%" + searchstring + "%" },
					null, null, KEY_ID);
			while (mCursor.moveToNext()) {
				String catalogid = mCursor.getString(mCursor
						.getColumnIndex(NUM_CATALOGID));
				
				String pageid = mCursor.getString(mCursor
						.getColumnIndex(NUM_PAGEID));
				
				String name = mCursor.getString(mCursor
						.getColumnIndex(NUM_NAME));

				String logo = mCursor.getString(mCursor
						.getColumnIndex(NUM_LOGO));
				
				String phone = mCursor.getString(mCursor
						.getColumnIndex(NUM_PHONE));
				
				String website = mCursor.getString(mCursor
						.getColumnIndex(NUM_WEBSITE));
				

				NumberEntity entity = new NumberEntity();
				entity.setPageId(pageid);
				entity.setName(name);
				entity.setLogo(logo);
				ArrayList<String> cataLogIdList = new ArrayList<String>();
				cataLogIdList.add(catalogid);
				entity.setCatalogIds(cataLogIdList);
				entity.setWebsite(website);
				
				ArrayList<PhonesEntity> mPhoneslist= new ArrayList<PhonesEntity>();
				
				PhonesEntity Entity= new PhonesEntity();
				Entity.setPhone(phone);
				mPhoneslist.add(Entity);
				entity.setPhones(mPhoneslist);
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
	public void saveAll(ArrayList<NumberEntity> mList) {
		// Null or empty input returns before any transaction is opened.
		if(mList==null){
			return;
		}
		if (mList.size() < 1) {
			return;
		}
		// Iterates over a copy, so changes to the caller's list during the loop do not affect the
		// iteration; the entities themselves are shared.
		ArrayList<NumberEntity> mData = new ArrayList<NumberEntity>(mList);
		// All inserts and updates share this transaction, so an exception in any entry rolls back
		// the whole batch because setTransactionSuccessful is never reached.
		mDb.beginTransaction();
		try {
			Iterator<NumberEntity> resultIter = mData.iterator();
			while (resultIter.hasNext()) {
				NumberEntity item = resultIter.next();
				// 跳过该名称的条目
				if("珠海移动".equals(item.getName())){
					continue;
				}
				
				// The lookup runs inside the open transaction and sees rows inserted earlier in
				// this loop. A list that repeats a page id therefore inserts it once and takes the
				// update path for the later copies.
				if (!isExitServiceById(item.getPageId())) {// 如果没有查到数据库中存在该号码则认为该条对应的号码为新增数据
					// 插入表格中
					if(item.getCatalogIds().size()<1){
						continue;
					}
					// Only the first catalog id and the first phone are stored. An empty phone
					// list stores a null phone.
					String catalogIdNew = item.getCatalogIds().get(0);

					String phoneNew = item.getPhones().isEmpty() ? null : item.getPhones().get(0).getPhone();

					// The INSERT is positional: a null for _id, then 20 bound values in the
					// table's column order. Only page id, catalog id, name, phone, logo and
					// website are set; every other slot is null.
					mDb.execSQL("INSERT INTO numberTable"
							+ " VALUES(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { item.getPageId(), catalogIdNew,
									null, item.getName(), phoneNew, null,
									null, null, null, null, item.getLogo(), null,
									null, item.getWebsite(),null,null,null,null, null, null});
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
	 * Changes only the logo of every row whose name equals the entity's name; all other columns
	 * keep their values. Rows are matched by name here, not by page id.
	 */
	public void updateServiceEntity(NumberEntity entity) { 
		ContentValues initialValues = new ContentValues();
		initialValues.put(NUM_LOGO, entity.getLogo());
		mDb.update("numberTable", initialValues, NUM_NAME + "=?",
				new String[] { entity.getName() });
	}
	
	/**
	 * 删除表中所有数据
	 * @return 删除的行数
	 */
	public int deleteAll() {
		// A null WHERE clause removes every row; the return value is the number of rows deleted.
		int result = mDb.delete("numberTable",null,null);
		return result;
	}
	
	
}
