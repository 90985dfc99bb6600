/*
 * Wraps the shared CityCardsHelper to insert, delete and read rows of the city-card and ads
 * tables. Every public method locks on the helper, reopens the database if an earlier call closed
 * it, runs its work inside a transaction and closes the database in finally. Each call is
 * therefore a self-contained open-work-close cycle, and calls from different threads run one at a
 * time. A caught SQLException is printed and swallowed: writes then return silently and reads
 * return an empty list.
 */
package com.cmcc.nqweather.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cmcc.nqweather.model.AdModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作
 *
 */
public class DBCityCardsManager {
	/**
	 * The shared singleton doubles as the lock, so every manager instance serializes on the same
	 * monitor.
	 */
	private CityCardsHelper helper = null;
	private SQLiteDatabase db = null;

	public DBCityCardsManager(Context context) {
		this.helper = CityCardsHelper.getInstance(context);
		// Opened eagerly here; each public method closes it at the end, and the isOpen check
		// reopens it on the next call.
		this.db = this.helper.getWritableDatabase();
	}
	
	public void insert(ContentValues values,String tableName){
		synchronized (helper) {
			if (!db.isOpen())
				db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.insert(tableName, null, values);
				// Reached only when insert returned without throwing; otherwise
				// setTransactionSuccessful is skipped and endTransaction in finally rolls the
				// transaction back.
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
				// The return still runs finally, so on the error path the transaction is ended and
				// the database is closed as well.
				return;
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}


	@Deprecated
	private void insert(String region){
		synchronized (helper) {
			if (!db.isOpen())
				db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				// Removing earlier copies first means repeated calls for region A leave one set of
				// Atemp rows rather than piling up copies.
				db.delete(CityCardsHelper.CITY_CARD_TABLE, CityCardsHelper.CITY_CARD_REGION+"=?", new String[]{region+"temp"});
				Cursor cursor = db.query(CityCardsHelper.CITY_CARD_TABLE, CityCardsHelper.CITY_CARD_PROJECTION, CityCardsHelper.CITY_CARD_REGION+"=?", new String[]{region}, null, null, null);
				ContentValues values = null;
				if (cursor!=null && cursor.getCount()>0 && cursor.moveToFirst()) {
					do {
						values = new ContentValues();
						values.put(CityCardsHelper.CITY_CARD_REGION, region+"temp");
						values.put(CityCardsHelper.CITY_CARD_URL, cursor.getString(cursor.getColumnIndex(CityCardsHelper.CITY_CARD_NAME)));
						values.put(CityCardsHelper.CITY_CARD_NAME, cursor.getString(cursor.getColumnIndex(CityCardsHelper.CITY_CARD_NAME)));
						values.put(CityCardsHelper.CITY_CARD_REMARKS, cursor.getString(cursor.getColumnIndex(CityCardsHelper.CITY_CARD_REMARKS)));
						db.insert(CityCardsHelper.CITY_CARD_TABLE, null, values);
					} while (cursor.moveToNext());
				}
				if (cursor!=null) {
					cursor.close();
				}
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
				return;
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}
	/**
	 * 删除Region下的所有城市名片
	 * @param region
	 */
	public void delete(String region) {
		synchronized (helper) {
			if (!db.isOpen())
				db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				// The region is a bound argument, so it is matched literally; a region with no
				// cards deletes nothing and is not an error.
				db.delete(CityCardsHelper.CITY_CARD_TABLE, CityCardsHelper.CITY_CARD_REGION+"=?", new String[]{region});
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
				return;
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}
	
	/**
	 * 删除所有广告
	 */
	public void deleteAds() {
		synchronized (helper) {
			if (!db.isOpen())
				db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				// A null where clause deletes every row in the ads table.
				db.delete(CityCardsHelper.ADS_TABLE, null, null);
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
				return;
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}
	/**
	 * 删除一个城市下的广告
	 */
	public void deleteAds4City(String reginName) {
		synchronized (helper) {
			if (!db.isOpen())
				db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.delete(CityCardsHelper.ADS_TABLE, CityCardsHelper.ADS_REGION_NAME+"= ?", new String[]{reginName});
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
				return;
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * 查询Region下地dayType的所有城市名片
	 * @param region 城市
	 * @param dayType 当前城市空气质量，1：是；0：否。
	 * @return
	 */
	public List<String> query(String region,int dayType) {
		synchronized (helper) {
			if (!db.isOpen())
				db = helper.getWritableDatabase();
			db.beginTransaction();
			Cursor cursor = null;
			List<String> cards = new ArrayList<String>();
			cards.clear();
			try {
				// dayType is bound as text, so 1 becomes "1". The column's integer affinity makes
				// SQLite compare that value as the number 1, so the match still works.
				cursor = db.query(CityCardsHelper.CITY_CARD_TABLE, CityCardsHelper.CITY_CARD_PROJECTION, CityCardsHelper.CITY_CARD_REGION+"=? and "+CityCardsHelper.CITY_CARD_DAY_TYPE+"=?", new String[]{region,dayType+""},null,null,null);
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
				return cards;
			} finally {
				// Rows are copied in finally, before endTransaction and close, because a cursor
				// cannot be read once its database is closed. If the query threw, cursor is null
				// and the list stays empty.
				if (cursor!=null && cursor.getCount()>0 && cursor.moveToFirst()) {
					do {
						cards.add(cursor.getString(cursor.getColumnIndex(CityCardsHelper.CITY_CARD_NAME)));
					} while (cursor.moveToNext());
				}
				if (cursor!=null) cursor.close();
				db.endTransaction();
				db.close();
			}
			return cards;
		}
	}
	
	/**
	 * 查询regnion的所有广告
	 */
	public ArrayList<AdModel> queryAds(String regionName) {
		synchronized (helper) {
			ArrayList<AdModel> adModels = new ArrayList<AdModel>();
			if (!db.isOpen())
				db = helper.getWritableDatabase();
			db.beginTransaction();
			Cursor cursor = null;
			List<String> cards = new ArrayList<String>();
			cards.clear();
			try {
				cursor = db.query(CityCardsHelper.ADS_TABLE, CityCardsHelper.ADS_PROJECTIO, CityCardsHelper.ADS_REGION_NAME+"=?", new String[]{regionName},null,null,null);
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
				return adModels;
			} finally {
				if (cursor!=null && cursor.getCount()>0 && cursor.moveToFirst()) {
					do {
						AdModel adModel = new AdModel();
						// Only the title, cover URL and link are copied; the row id and region
						// name are not carried into the model.
						adModel.title = cursor.getString(cursor.getColumnIndex(CityCardsHelper.ADS_TITLE));
						adModel.image = cursor.getString(cursor.getColumnIndex(CityCardsHelper.ADS_COVER_URL));
						adModel.url = cursor.getString(cursor.getColumnIndex(CityCardsHelper.ADS_URL));
						adModels.add(adModel);
					} while (cursor.moveToNext());
				}
				if (cursor!=null) cursor.close();
				db.endTransaction();
				db.close();
			}
			return adModels;
		}
	}
}
