/*
 * Wraps the catalog table of the shared SQLite database behind one process-wide instance that
 * opens a writable connection once, in its constructor. Readers map catalog_id, catalog_name,
 * catalog_pid and catalog_logo rows to CatalogEntity objects ordered by catalog_id. saveAll
 * replaces the whole table with a given list. Reads and the save loop run in transactions whose
 * exceptions are printed and swallowed, so a failure shows up as an empty or partial result rather
 * than as an error.
 */
package com.zentezo.yellowpage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.zentezo.yellowpage.entity.CatalogEntity;

import java.util.ArrayList;

public class CatalogDBManager {
	public final static String KEY_ID = "_id";
	public final static String KEY_CATALOG_ID = "catalog_id";
	public final static String KEY_NAME = "catalog_name";
	public final static String KEY_LOGO = "catalog_logo";
	public final static String KEY_PID = "catalog_pid";

	public final static String KEY_EXTRA_ONE = "extra_one";
	public final static String KEY_EXTRA_TWO = "extra_two";

	private DBHelper mHelper;
	private SQLiteDatabase mDb;
	private static CatalogDBManager mInstance;

	private Context mContext;

	private CatalogDBManager(Context context) {

		mContext = context;
		mHelper = DBHelper.getInstance(mContext);
		// The connection comes from the DBHelper singleton, so the managers built on it share one
		// database handle.
		mDb = mHelper.getWritableDatabase();
	}

	public static CatalogDBManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new CatalogDBManager(context);

		}
		return mInstance;
	}

	public Uri getDatabaseUri() {
		String dbPath = mContext.getDatabasePath(DBHelper.DATABASE_NAME).getAbsolutePath();
		return Uri.parse("content://" + dbPath);
	}

	/**
	 * True when at least one row with this exact catalog_name has a non-empty _id.
	 */
	public boolean isExitCatalog(String name) {

		boolean isExit = false;
		Cursor c = mDb.query(DBHelper.DATABASE_CATALOG_TABLE, new String[] { KEY_ID }, KEY_NAME + "=?",
				new String[] { name }, null, null, null);

		while (c.moveToNext()) {
			String result = c.getString(c.getColumnIndex(KEY_ID));
			if (!TextUtils.isEmpty(result)) {
				isExit = true;
			}
		}
		if (c != null)
			c.close();

		return isExit;

	}

	public boolean isExitCatalogbyId(String CatalogId) {

		boolean isExit = false;
		Cursor c = mDb.query(DBHelper.DATABASE_CATALOG_TABLE, new String[] { KEY_ID }, KEY_CATALOG_ID + "=?",
				new String[] { "" + CatalogId }, null, null, null);

		while (c.moveToNext()) {
			String result = c.getString(c.getColumnIndex(KEY_ID));
			if (!TextUtils.isEmpty(result)) {
				isExit = true;
			}
		}
		if (c != null)
			c.close();

		return isExit;

	}

	/**
	 * 获取所有Catalog
	 */
	public ArrayList<CatalogEntity> getAllCatalogList() {
		Cursor cursor = null;
		ArrayList<CatalogEntity> list = new ArrayList<CatalogEntity>();
		mDb.beginTransaction();
		try {
			cursor = mDb.query(DBHelper.DATABASE_CATALOG_TABLE,
					new String[] { KEY_ID, KEY_NAME, KEY_CATALOG_ID, KEY_PID, KEY_LOGO }, null, null, null, null,
					KEY_CATALOG_ID);
			while (cursor.moveToNext()) {

				String catalogId = cursor.getString(cursor.getColumnIndex(KEY_CATALOG_ID));
				String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
				String logo = cursor.getString(cursor.getColumnIndex(KEY_LOGO));
				String pId = cursor.getString(cursor.getColumnIndex(KEY_PID));

				CatalogEntity catalogEntity = new CatalogEntity();
				catalogEntity.setCatalogId(catalogId);
				catalogEntity.setName(name);
				catalogEntity.setLogo(logo);
				catalogEntity.setPId(pId);
				list.add(catalogEntity);
			}
			// Skipped when the loop throws. endTransaction then rolls back, which changes nothing
			// for a read, and the list keeps the rows added before the failure.
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			mDb.endTransaction();
		}
		return list;
	}

	public void saveAll(ArrayList<CatalogEntity> mList) {
		// The delete runs before and outside the transaction. If the insert loop fails and is
		// rolled back, the table stays empty rather than keeping its old rows.
		deleteAll();
		mDb.beginTransaction();
		try {

			for (CatalogEntity catalogEntity : mList) {
				// After the delete, this check only sees ids inserted earlier from the same list.
				// Example: two entities with catalog_id 5, named A and B, insert A and then update
				// rows named B. There are none, so B is not stored.
				if (!isExitCatalogbyId(catalogEntity.getCatalogId())) {
					// Values are positional and follow DBHelper's column order: _id (null, so
					// autoincremented), catalog_id, catalog_name, catalog_pid, catalog_logo, then
					// the two extra columns as null.
					mDb.execSQL("INSERT INTO " + DBHelper.DATABASE_CATALOG_TABLE + " VALUES(null,?,?,?,?,null,null)",
							new Object[] { catalogEntity.getCatalogId(), catalogEntity.getName(),
									catalogEntity.getPId(), catalogEntity.getLogo() });
				} else {
					updateCatalogEntityByName(catalogEntity);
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
	 * Rewrites the id, logo and parent id of every row whose catalog_name equals the entity's
	 * name. The name itself is the key and is not changed.
	 */
	public void updateCatalogEntityByName(CatalogEntity entity) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_CATALOG_ID, entity.getCatalogId());
		cv.put(KEY_LOGO, entity.getLogo());
		cv.put(KEY_PID, entity.getPId());
		mDb.update(DBHelper.DATABASE_CATALOG_TABLE, cv, KEY_NAME + "=?", new String[] { entity.getName() });
	}

	public void updateCatalogEntityById(CatalogEntity entity) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_CATALOG_ID, entity.getCatalogId());
		cv.put(KEY_LOGO, entity.getLogo());
		cv.put(KEY_PID, entity.getPId());
		// Every row with a matching catalog_id is updated, and a null id is compared as the text
		// null.
		mDb.update(DBHelper.DATABASE_CATALOG_TABLE, cv, KEY_CATALOG_ID + "=?",
				new String[] { "" + entity.getCatalogId() });
	}

	public int deleteAll() {
		// Returns the number of rows removed.
		int result = mDb.delete(DBHelper.DATABASE_CATALOG_TABLE, null, null);
		return result;
	}

	public CatalogEntity getCatalogById(String catalogId) {
		CatalogEntity catalogEntity = null;
		mDb.beginTransaction();
		Cursor cursor = null;
		try {
			cursor = mDb.query(DBHelper.DATABASE_CATALOG_TABLE,
					new String[] { KEY_ID, KEY_NAME, KEY_CATALOG_ID, KEY_PID, KEY_LOGO }, KEY_CATALOG_ID + "=?",
					new String[] { catalogId }, null, null, KEY_CATALOG_ID);

			// When several rows share the id, each pass replaces the entity, so the last row wins.
			// With no match the method returns null.
			while (cursor.moveToNext()) {

				String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
				String logo = cursor.getString(cursor.getColumnIndex(KEY_LOGO));
				String pId = cursor.getString(cursor.getColumnIndex(KEY_PID));

				catalogEntity = new CatalogEntity();
				// The id comes from the argument, which equals the stored value because the query
				// matched on it.
				catalogEntity.setCatalogId(catalogId);
				catalogEntity.setName(name);
				catalogEntity.setLogo(logo);
				catalogEntity.setPId(pId);
			}
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			mDb.endTransaction();
		}
		return catalogEntity;
	}

	/**
	 * Returns the direct children of the catalog whose id is pId, matched against catalog_pid and
	 * ordered like the full list. An unknown pId gives an empty list.
	 */
	public ArrayList<CatalogEntity> getCatalogListById(String pId) {
		Cursor cursor = null;
		ArrayList<CatalogEntity> list = new ArrayList<CatalogEntity>();
		mDb.beginTransaction();
		try {
			cursor = mDb.query(DBHelper.DATABASE_CATALOG_TABLE,
					new String[] { KEY_ID, KEY_NAME, KEY_CATALOG_ID, KEY_PID, KEY_LOGO }, KEY_PID + "=?",
					new String[] { pId }, null, null, KEY_CATALOG_ID);
			while (cursor.moveToNext()) {

				String catalogId = cursor.getString(cursor.getColumnIndex(KEY_CATALOG_ID));
				String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
				String logo = cursor.getString(cursor.getColumnIndex(KEY_LOGO));

				CatalogEntity catalogEntity = new CatalogEntity();
				catalogEntity.setCatalogId(catalogId);
				catalogEntity.setName(name);
				catalogEntity.setLogo(logo);
				catalogEntity.setPId(pId);
				list.add(catalogEntity);
			}
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			mDb.endTransaction();
		}
		return list;
	}
}
