/*
 * Defines the schema of the app's single SQLite database and hands out one process-wide helper
 * that the table managers share. onCreate creates six tables, each with an autoincrement _id and
 * trailing spare text columns. The managers insert into these tables positionally, so column order
 * here is part of their contract. onUpgrade drops five of those tables and reruns onCreate.
 * catalogTable is not dropped, and its CREATE uses IF NOT EXISTS, so its rows and existing columns
 * survive an upgrade.
 */
package com.zentezo.yellowpage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "aspire_yp.db";
	
	public static final String DATABASE_PLUGINS_TABLE = "pluginsTable";
	public static final String DATABASE_PHONES_TABLE = "phonesTable";

	public static final String DATABASE_PROVINCE_TABLE = "provinceTable";
	public static final String DATABASE_CITY_TABLE = "cityTable";
	public static final String DATABASE_CATALOG_TABLE = "catalogTable";

	public static final String DATABASE_SERVICE_TABLE = "serviceTable";
	public static final String DATABASE_NUMBER_TABLE = "numberTable";
    /**
     * Opening a database stored with a lower version makes SQLiteOpenHelper call onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;

	private static DBHelper mInstance;

	/**
	 * Synchronized so that concurrent first calls create only one instance. The Context from the
	 * first call is the one the helper uses.
	 */
	public synchronized static DBHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DBHelper(context);
		}
		return mInstance;
	}

	/**
	 * The public constructors still allow separate helpers to be created outside getInstance.
	 */
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuffer sbSql = new StringBuffer();
		// Brackets quote identifiers. IF NOT EXISTS lets onUpgrade call this method again without
		// failing on the table it keeps.
		sbSql.append("CREATE TABLE IF NOT EXISTS [" + DATABASE_PLUGINS_TABLE
				+ "] (");
		// AUTOINCREMENT stops SQLite from reusing ids of deleted rows, so ids keep growing across
		// CatalogDBManager.saveAll's delete and reinsert.
		sbSql.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
		sbSql.append("[plugin_id] INTEGER,");
		sbSql.append("[plugin_name] TEXT,");
		sbSql.append("[plugin_icon] TEXT,");
		sbSql.append("[plugin_icon_url] TEXT,");
		sbSql.append("[plugin_url] TEXT,");
		sbSql.append("[plugin_flag] TEXT,");
		sbSql.append("[plugin_notice] TEXT,");
		sbSql.append("[plugin_order] INTEGER,");
		sbSql.append("[plugin_detail] TEXT,");
		sbSql.append("[plugin_type] TEXT,");
		sbSql.append("[plugin_serviceid] TEXT,");
		sbSql.append("[extra_one] TEXT,");
		sbSql.append("[extra_two] TEXT,");
		sbSql.append("[extra_three] TEXT,");
		sbSql.append("[extra_four] TEXT)");
		db.execSQL(sbSql.toString());

		StringBuffer sbSql_provice = new StringBuffer();
		sbSql_provice.append("CREATE TABLE IF NOT EXISTS ["
				+ DATABASE_PROVINCE_TABLE + "] (");
		sbSql_provice.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
		// province_id is TEXT here but INTEGER in the city table.
		sbSql_provice.append("[province_id] TEXT,");
		sbSql_provice.append("[province_name] TEXT,");
		sbSql_provice.append("[province_isMunicipality] INTEGER,");
		sbSql_provice.append("[extra_one] TEXT,");
		sbSql_provice.append("[extra_two] TEXT)");
		db.execSQL(sbSql_provice.toString());
		
		StringBuffer sbSql_City = new StringBuffer();
		sbSql_City.append("CREATE TABLE IF NOT EXISTS ["
				+ DATABASE_CITY_TABLE + "] (");
		sbSql_City.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
		// Order matters because CityDBManager.saveAll binds city_id, city_name, city_regionCode
		// and province_id by position after _id. Inserting or moving a column here would shift
		// those values.
		sbSql_City.append("[city_id] TEXT,");
		sbSql_City.append("[city_name] TEXT,");
		sbSql_City.append("[city_regionCode] TEXT,");
		sbSql_City.append("[province_id] INTEGER,");
		sbSql_City.append("[extra_one] TEXT,");
		sbSql_City.append("[extra_two] TEXT)");
		db.execSQL(sbSql_City.toString());
		
		StringBuffer sbSql_Catalog = new StringBuffer();
		sbSql_Catalog.append("CREATE TABLE IF NOT EXISTS ["+ DATABASE_CATALOG_TABLE
				+ "] (");
		sbSql_Catalog.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
		// CatalogDBManager.saveAll binds catalog_id, catalog_name, catalog_pid and catalog_logo by
		// position in exactly this order.
		sbSql_Catalog.append("[catalog_id] TEXT,");
		sbSql_Catalog.append("[catalog_name] TEXT,");
		sbSql_Catalog.append("[catalog_pid] TEXT,");
		sbSql_Catalog.append("[catalog_logo] TEXT,");
		sbSql_Catalog.append("[extra_one] TEXT,");
		sbSql_Catalog.append("[extra_two] TEXT)");
		
		db.execSQL(sbSql_Catalog.toString());
		
		StringBuffer sbServiceList = new StringBuffer();
		sbServiceList.append("CREATE TABLE IF NOT EXISTS ["+ DATABASE_SERVICE_TABLE
				+ "] (");
		sbServiceList.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
		sbServiceList.append("[service_id] TEXT,");
		sbServiceList.append("[service_name] TEXT,");
		sbServiceList.append("[service_subname] TEXT,");
		sbServiceList.append("[service_logo] TEXT,");
		sbServiceList.append("[service_desc] TEXT,");
		sbServiceList.append("[service_type] TEXT,");
		sbServiceList.append("[service_path] TEXT,");
		sbServiceList.append("[service_data] TEXT,");
		sbServiceList.append("[service_showtype] TEXT,");
		sbServiceList.append("[service_catalogid] TEXT,");
		sbServiceList.append("[service_catalogid2] TEXT,");
		sbServiceList.append("[service_catalogid3] TEXT,");
		sbServiceList.append("[extra_one] TEXT,");
		sbServiceList.append("[extra_two] TEXT)");
		
		db.execSQL(sbServiceList.toString());
		
		StringBuffer sbNumberServiceList = new StringBuffer();
		sbNumberServiceList.append("CREATE TABLE IF NOT EXISTS ["+ DATABASE_NUMBER_TABLE
				+ "] (");
		
		sbNumberServiceList.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
		sbNumberServiceList.append("[num_pageid] TEXT,");
		sbNumberServiceList.append("[num_catalogid] TEXT,");
		sbNumberServiceList.append("[num_catalogid2] TEXT,");
		
		sbNumberServiceList.append("[num_name] TEXT,");
		sbNumberServiceList.append("[num_phone] TEXT,");
		sbNumberServiceList.append("[num_desc] TEXT,");
		sbNumberServiceList.append("[num_sourse] TEXT,");
		sbNumberServiceList.append("[num_type] TEXT,");
		sbNumberServiceList.append("[num_ranking] TEXT,");
		sbNumberServiceList.append("[num_tag] TEXT,");
		sbNumberServiceList.append("[num_logo] TEXT,");
		sbNumberServiceList.append("[num_banner] TEXT,");
		sbNumberServiceList.append("[num_address] TEXT,");
		sbNumberServiceList.append("[num_website] TEXT,");
		sbNumberServiceList.append("[num_weibo] TEXT,");
		sbNumberServiceList.append("[num_linktype] TEXT,");
		sbNumberServiceList.append("[num_linkpath] TEXT,");
		sbNumberServiceList.append("[num_linkdata] TEXT,");
		sbNumberServiceList.append("[extra_one] TEXT,");
		sbNumberServiceList.append("[extra_two] TEXT)");
		
		
		db.execSQL(sbNumberServiceList.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Table names contain only letters, so they need no bracket quoting here.
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_PLUGINS_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_PROVINCE_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_CITY_TABLE);
		
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_SERVICE_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_NUMBER_TABLE);
		// Every row in the dropped tables is lost, and onCreate recreates those tables empty.
		onCreate(db);

	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		// Only delegates to the base implementation.
		super.onOpen(db);
	}
}
