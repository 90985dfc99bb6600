/*
 * Wraps the city table of the shared SQLite database behind one process-wide instance that opens a
 * writable connection once. Rows become CityEntity objects whose ids and region code are read as
 * ints. saveAll upserts by city name in one transaction without clearing the table, and getCityId
 * resolves an id from part of a name. Exceptions in list reads and the save loop are printed and
 * swallowed, leaving empty or partial results.
 */
package com.zentezo.yellowpage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.zentezo.yellowpage.entity.CityEntity;

import java.util.ArrayList;

public class CityDBManager
{

    public final static String KEY_ID = "_id";
    public final static String KEY_PROVINCE_ID = "province_id";

    public final static String KEY_CITY_ID = "city_id";
    public final static String KEY_NAME = "city_name";
    public final static String KEY_REGIONCODE = "city_regionCode";

    public final static String KEY_EXTRA_ONE = "extra_one";
    public final static String KEY_EXTRA_TWO = "extra_two";

    private DBHelper mHelper;
    private SQLiteDatabase mDb;
    private static CityDBManager mInstance;

    private Context mContext;

    private CityDBManager(Context context)
    {

        mContext = context;
        mHelper = DBHelper.getInstance(mContext);
        // The handle comes from the shared DBHelper instance, so it is the same database the other
        // managers use.
        mDb = mHelper.getWritableDatabase();
    }

    public static CityDBManager getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new CityDBManager(context);

        }
        return mInstance;
    }

    public Uri getDatabaseUri()
    {
        String dbPath = mContext.getDatabasePath(DBHelper.DATABASE_NAME).getAbsolutePath();
        return Uri.parse("content://" + dbPath);
    }

    /**
     * True when any row with this exact city_name has a non-empty _id. saveAll uses it to choose
     * between insert and update.
     */
    public boolean isExitCity(String name)
    {

        boolean isExit = false;
        Cursor c = mDb.query(DBHelper.DATABASE_CITY_TABLE, new String[] { KEY_ID }, KEY_NAME + "=?",
                new String[] { name }, null, null, null);

        while (c.moveToNext())
        {
            String result = c.getString(c.getColumnIndex(KEY_ID));
            if (!TextUtils.isEmpty(result))
            {
                isExit = true;
            }
        }
        if (c != null) c.close();

        return isExit;

    }

    /**
     * 获取所有city
     */
    public ArrayList<CityEntity> getAllCityeList()
    {
        Cursor cursor = null;
        ArrayList<CityEntity> list = new ArrayList<CityEntity>();
        mDb.beginTransaction();
        try
        {
            cursor = mDb.query(DBHelper.DATABASE_CITY_TABLE, new String[] { KEY_ID, KEY_NAME, KEY_CITY_ID,
                    KEY_REGIONCODE, KEY_PROVINCE_ID }, null, null, null, null, KEY_CITY_ID);
            while (cursor.moveToNext())
            {

                int proviceId = cursor.getInt(cursor.getColumnIndex(KEY_PROVINCE_ID));
                String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
                // city_id and city_regionCode are TEXT columns read with getInt. SQLite converts
                // numeric text, and text that is not a number reads as 0.
                int cityId = cursor.getInt(cursor.getColumnIndex(KEY_CITY_ID));
                int regionCode = cursor.getInt(cursor.getColumnIndex(KEY_REGIONCODE));

                CityEntity cityEntity = new CityEntity();
                cityEntity.setProvinceId(proviceId);
                cityEntity.setName(name);
                cityEntity.setCityId(cityId);
                cityEntity.setRegionCode(regionCode);
                list.add(cityEntity);
            }
            mDb.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            mDb.endTransaction();
        }
        return list;
    }

    public String getCityId(String cityName)
    {
        String cityId = null;
        // The pattern wraps the name in %, so it matches any city name containing the text, with
        // ASCII letters compared case-insensitively. A % or _ inside cityName also acts as a
        // wildcard, and a null name becomes the pattern %null%.
        Cursor c = mDb.query(DBHelper.DATABASE_CITY_TABLE, new String[] { KEY_ID, KEY_CITY_ID }, KEY_NAME + "  like ?",
                new String[] { "%" + cityName + "%" }, null, null, null);

        while (c.moveToNext())
        {
            // With several matches the last row read wins, and without ORDER BY which row that is
            // is not fixed. No match returns null.
            cityId = c.getString(c.getColumnIndex(KEY_CITY_ID));
        }
        if (c != null) c.close();
        return cityId;

    }

    public ArrayList<CityEntity> getCityList(int provinceId)
    {
        Cursor cursor = null;
        ArrayList<CityEntity> list = new ArrayList<CityEntity>();
        mDb.beginTransaction();
        try
        {
            cursor = mDb.query(DBHelper.DATABASE_CITY_TABLE, new String[] { KEY_ID, KEY_NAME, KEY_CITY_ID,
                    KEY_REGIONCODE }, KEY_PROVINCE_ID + "=?", new String[] { "" + provinceId }, null, null,
                    KEY_CITY_ID);
            while (cursor.moveToNext())
            {

                String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
                int cityId = cursor.getInt(cursor.getColumnIndex(KEY_CITY_ID));
                int regionCode = cursor.getInt(cursor.getColumnIndex(KEY_REGIONCODE));

                CityEntity cityEntity = new CityEntity();
                cityEntity.setName(name);
                cityEntity.setCityId(cityId);
                cityEntity.setRegionCode(regionCode);
                // The province id is taken from the argument because the query does not select
                // that column.
                cityEntity.setProvinceId(provinceId);
                list.add(cityEntity);
            }
            mDb.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            mDb.endTransaction();
        }
        return list;
    }

    public void saveAll(ArrayList<CityEntity> mList)
    {
        // The loop runs over a copy taken at entry, so later changes to mList do not affect it.
        ArrayList<CityEntity> listInfos = new ArrayList<CityEntity>(mList);
        mDb.beginTransaction();
        try
        {

            for (CityEntity cityEntity : listInfos)
            {
                // Cities are keyed by name: an existing name is updated in place and a new one is
                // inserted. Rows for cities missing from mList remain in the table.
                if (!isExitCity(cityEntity.getName()))
                {
                    // Positional values must follow DBHelper's column order: city_id, city_name,
                    // city_regionCode, province_id, with _id and the extra columns null.
                    mDb.execSQL("INSERT INTO " + DBHelper.DATABASE_CITY_TABLE + " VALUES(null,?,?,?,?,null,null)",
                            new Object[] { cityEntity.getCityId(), cityEntity.getName(), cityEntity.getRegionCode(),
                                    cityEntity.getProvinceId() });
                }
                else
                {
                    updateCityEntity(cityEntity);
                }

            }

            mDb.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            mDb.endTransaction();
        }
    }

    public void updateCityEntity(CityEntity entity)
    {
        ContentValues cv = new ContentValues();
        cv.put(KEY_PROVINCE_ID, entity.getProvinceId());
        cv.put(KEY_CITY_ID, entity.getCityId());
        cv.put(KEY_REGIONCODE, entity.getRegionCode());
        // Every row with this name gets the new province, id and region code.
        mDb.update(DBHelper.DATABASE_CITY_TABLE, cv, KEY_NAME + "=?", new String[] { entity.getName() });
    }

    public int deleteAll()
    {
        // Returns the number of rows removed.
        int result = mDb.delete(DBHelper.DATABASE_CITY_TABLE, null, null);
        return result;
    }
}
