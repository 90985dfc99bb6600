/*
 * Keeps plugin rows of the pluginsTable SQLite table in step with PlugInCellEntity objects through
 * one shared instance that opens a writable database once from DBHelper and uses it for every
 * query and update. The bulk save methods insert a row for each entity not yet stored and
 * otherwise update some of its columns, all inside one transaction, so a failure part way rolls
 * the whole batch back. Reads turn cursor rows into entities: one row by plugin_id, all rows
 * sorted by plugin_id without the add button, or the rows whose flag equals a given value, sorted
 * by plugin_order. The small update methods each change one or a few columns of the row whose
 * plugin_id matches.
 */
package com.zentezo.yellowpage.plugin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.zentezo.yellowpage.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

/***
 * 插件数据库操作管理类; 全局只需要创建一次;
 *
 */
public class PlugInsDBManager {

    /**
     * The inserts pass null as the first VALUES entry for this row key; no lookup in this class
     * uses it, they all go by plugin_id.
     */
    public static final String KEY_ROWID = "_id";
    public static final String KEY_ORDER = "plugin_order";	// 排列顺序;
    public static final String KEY_NAME = "plugin_name";	// 插件名字
    public static final String KEY_ICON_URL = "plugin_icon_url";    // 图片的网络位置;
    public static final String KEY_ICON = "plugin_icon";    // 图片编码后的字符串;
    public static final String KEY_URL = "plugin_url";	    // 跳转地址;
    public static final String KEY_NOTICE = "plugin_notice"; // 是否提示; on or off;
    public static final String KEY_DETAIL = "plugin_detail"; // 插件的描述信息;
    public static final String KEY_FLAG = "plugin_flag";    // 标志位, on or off;
    public static final String KEY_EXTRA_ONE = "extra_one";	// 备用选项1ID
    public static final String KEY_EXTRA_TWO = "extra_two";	// 备用选项2ID
    public static final String KEY_EXTRA_THREE = "extra_three";// 备用选项3ID
    public static final String KEY_EXTRA_FOUR = "extra_four"; // 备用选项4ID
    /**
     * Every per-plugin update and lookup here matches on this column, and getAllPlugInCellList
     * sorts by it.
     */
    public static final String KEY_ID = "plugin_id";		// PlugInEntity中的ID;
    public static final String KEY_SERVICEID = "plugin_serviceid";//服务ID
    // 插件类型;
    public static final String KEY_TYPE = "plugin_type";
    // PlugInDBManager Instance object;
    private static PlugInsDBManager mInstance;
    // application context object;
    private Context mContext;
    // 数据库帮助类实例;
    private DBHelper mHelper;
    // 数据库实例;
    private SQLiteDatabase mDb;

    /***
     * 构造器;
     *
     * @param context application context object;
     */
    private PlugInsDBManager(Context context) {
        // The writable database is opened once here and kept for the life of the instance, so each
        // later call reuses the same connection instead of reopening it.
        this.mContext = context;
        this.mHelper = DBHelper.getInstance(mContext);
        this.mDb = mHelper.getWritableDatabase();
    }

    /***
     * 获取实例对象;
     * 单例模式;
     *
     * @param context context or application
     * @return PlugInsDBManager instance
     */
    public static PlugInsDBManager getInstance(Context context) {
        // Created on the first call only; later calls ignore their context argument and get the
        // instance built with the first one.
        if (mInstance == null) {
            mInstance = new PlugInsDBManager(context);
        }
        return mInstance;
    }

    /***
     * 获取数据库Uri;
     *
     * @return database uri
     */
    public Uri getDatabaseUri() {
        String dbPath = mContext.getDatabasePath("aspire_yp.db").getAbsolutePath();
        return Uri.parse("content://" + dbPath);
    }

    /**
     * 从网络中获取的插件数据和本地进行比较和保存;
     *
     * @param list
     */
    public void addNetPlugInList(List<PlugInCellEntity> list) {
        // One transaction covers the whole list: if any insert or update throws, endTransaction
        // runs without setTransactionSuccessful and every write of the batch is rolled back. An
        // empty list commits nothing, and a null list throws inside the try and is only logged.
        mDb.beginTransaction();
        try {
            for (PlugInCellEntity entity : list) {
                // Existence is decided by plugin_id, the same key updatePlugInEntity matches rows by.
                if (isExitPlugInId(entity.getId() + "") == false) { // 如果数据库中没有这个插件;
                    // VALUES binds by position: null for _id, then id, name, icon, iconUrl, url,
                    // flag, notice, order, detail, type, service id, then four nulls. This order
                    // must match the table's column order, not the KEY_ constants.
                    mDb.execSQL("INSERT INTO pluginsTable"
                                    + " VALUES(null,?,?,?,?,?,?,?,?,?,?,?,null,null,null,null)",
                            new Object[]{entity.getId(), entity.getName(), entity.getIcon(), entity.getIconUrl(),
                                    entity.getUrl(), entity.getFlag(), entity.getNotice(),
                                    entity.getOrderId(), entity.getDetail(), entity.getType(), entity.getServiceId()});
                } else {	// 更新这个插件属性;
                    // Passing false keeps the stored plugin_flag, so an existing plugin's on or
                    // off state survives this refresh while its name, icon, url and notice are
                    // replaced.
                    updatePlugInEntity(entity, false);
                }
            }
            // Reached only after every entity has been handled; without this call endTransaction
            // discards all the writes above.
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            // The exception is logged and swallowed, so the caller gets no sign that the batch was
            // rolled back.
            e.printStackTrace();
        } finally {
            mDb.endTransaction();
        }
    }

    /**
     * 返回完整的PlugInCellEntity对象;
     *
     * @param id PlugInCellEntity 中的编号ID;
     * @return
     */
    public PlugInCellEntity getPlugInCellEntity(int id) {
        // Stays null when no row has this plugin_id, so callers must check for null.
        PlugInCellEntity result = null;
        mDb.beginTransaction();
        Cursor cursor = null;
        try {
            String name = null;
            String icon = null;
            String iconUrl = null;
            String url = null;
            String notice = null;
            int orderId = -1;
            String detail = null;
            String flag = null;
            int type = 0;
            String serviceId = "";
            // Selects by plugin_id passed as text; the ordering by plugin_order only matters if
            // several rows share the id.
            cursor = mDb.query("pluginsTable",
                    new String[]{KEY_NAME, KEY_ICON, KEY_ICON_URL, KEY_URL, KEY_NOTICE, KEY_ORDER, KEY_DETAIL, KEY_FLAG, KEY_TYPE, KEY_SERVICEID},
                    PlugInsDBManager.KEY_ID + "=?", new String[]{id + ""}, null, null, PlugInsDBManager.KEY_ORDER);
            // If more than one row matches, each pass builds a new entity and the last row read is
            // the one returned.
            while (cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
                icon = cursor.getString(cursor.getColumnIndex(KEY_ICON));
                iconUrl = cursor.getString(cursor.getColumnIndex(KEY_ICON_URL));
                url = cursor.getString(cursor.getColumnIndex(KEY_URL));
                notice = cursor.getString(cursor.getColumnIndex(KEY_NOTICE));
                orderId = cursor.getInt(cursor.getColumnIndex(KEY_ORDER));
                detail = cursor.getString(cursor.getColumnIndex(KEY_DETAIL));
                flag = cursor.getString(cursor.getColumnIndex(KEY_FLAG));
                type = cursor.getInt(cursor.getColumnIndex(KEY_TYPE));
                serviceId = cursor.getString(cursor.getColumnIndex(KEY_SERVICEID));
                result = new PlugInCellEntity();
                // The id comes from the argument, not the row, because plugin_id is not among the
                // selected columns.
                result.setId(id);
                result.setName(name);
                result.setUrl(url);
                result.setIcon(icon);
                result.setIconUrl(iconUrl);
                result.setNotice(notice);
                result.setOrderId(orderId);
                result.setDetail(detail);
                result.setFlag(flag);
                result.setType(type);
                result.setServiceId(serviceId);
            }

            // 完成事务;
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            // On failure the exception is only logged and the method returns whatever result
            // holds, null if no row was read yet.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            mDb.endTransaction();
        }
        return result;
    }

    /**
     * 从网络中获取的插件数据更新原有的插件列表;
     *
     * @param plugInEntity
     * @param overwriteFlag 是否同时更新标志位;
     */
    public void updatePlugInEntity(PlugInCellEntity plugInEntity, boolean overwriteFlag) {
        // Only columns put into values are written: name, icon, url, notice, and flag only when
        // overwriteFlag is true. Order, icon URL, detail, type and service id are left as stored,
        // and no row is created if the plugin_id is absent.
        ContentValues values = new ContentValues();
        values.put(PlugInsDBManager.KEY_NAME, plugInEntity.getName()); //插件名称
        values.put(PlugInsDBManager.KEY_ICON, plugInEntity.getIcon()); //插件图标
        values.put(PlugInsDBManager.KEY_URL, plugInEntity.getUrl());   //插件跳转URL
        if (overwriteFlag) {
            values.put(PlugInsDBManager.KEY_FLAG, plugInEntity.getFlag());
        }
        values.put(PlugInsDBManager.KEY_NOTICE, plugInEntity.getNotice());
        // Opens no transaction of its own, so when called from addNetPlugInList or saveAll it runs
        // inside their open transaction and is rolled back with them.
        mDb.update("pluginsTable", values, KEY_ID + "=?", new String[]{plugInEntity.getId() + ""});
    }

    /**
     * 更新插件;
     *
     * @param plugInEntity
     */
    public void updateEditPlugInEntity(PlugInCellEntity plugInEntity) {
        // Writes only flag, notice and order of the row with this plugin_id; name, icon and url
        // stay as stored.
        ContentValues values = new ContentValues();
        values.put(PlugInsDBManager.KEY_FLAG, plugInEntity.getFlag()); //插件标志
        values.put(PlugInsDBManager.KEY_NOTICE, plugInEntity.getNotice());
        values.put(PlugInsDBManager.KEY_ORDER, plugInEntity.getOrderId());
        mDb.update("pluginsTable", values, KEY_ID + "=?", new String[]{plugInEntity.getId() + ""});
    }
    /**
     * 移动插件到特定状态;
     *
     * @param id
     * @param flag
     */
    public void updatePlugInFlag(String id, String flag) {
        // The id string is used as given, so it must be the decimal text of plugin_id to match;
        // the flag value is stored without checking that it is on or off.
        ContentValues values = new ContentValues();
        values.put(PlugInsDBManager.KEY_FLAG, flag);
        mDb.update("pluginsTable", values, KEY_ID + "=?", new String[]{id});
    }

    /**
     * 更新位置;
     *
     * @param order
     * @param id
     */
    public void updatePlugInFlag(int order, int id) {
        // This overload writes only plugin_order; the flag column is not touched.
        ContentValues values = new ContentValues();
        values.put(PlugInsDBManager.KEY_ORDER, order);
        mDb.update("pluginsTable", values, KEY_ID + "=?", new String[]{id + ""});
    }

    /**
     * 修改插件通知状态;
     *
     * @param id
     * @param isCheck
     */
    public void updatePlugInNotice(int id, boolean isCheck) {
        // Stores the same on and off strings that the notice column holds elsewhere in this class.
        String status = isCheck ? "on" : "off";
        ContentValues values = new ContentValues();
        values.put(PlugInsDBManager.KEY_NOTICE, status);
        mDb.update("pluginsTable", values, KEY_ID + "=?", new String[]{id + ""});
    }

    /***
     * 判断此插件是否存在于插件表中;
     *
     * @param name 插件名字;
     * @return true: 存在; false: 不存在;
     */
    public boolean isExitPlugIns(String name) {
        // Looks rows up by plugin_name, so two plugins with the same name count as one; saveAll
        // uses this result to choose between insert and update.
        boolean isExit = false;
        Cursor cursor = mDb.query("pluginsTable", new String[]{KEY_ID}, KEY_NAME + "=?", new String[]{name}, null, null, null);
        while (cursor.moveToNext()) {
            String result = cursor.getString(cursor.getColumnIndex(PlugInsDBManager.KEY_ID));
            // A matching row counts only when its plugin_id reads as non-empty text, so a row
            // whose plugin_id is null is treated as absent.
            if (!TextUtils.isEmpty(result)) {
                isExit = true;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return isExit;
    }

    private boolean isExitPlugInId(String id) {
        // Unlike isExitPlugIns this tests by plugin_id and needs only the first row; the cursor is
        // closed in finally even if moveToFirst throws.
        Cursor cursor = mDb.query("pluginsTable", new String[]{KEY_ID}, KEY_ID + "=?", new String[]{id}, null, null, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /***
     * 查询所有插件数据;
     *
     * @return
     */
    public List<PlugInCellEntity> getAllPlugInCellList() {
        List<PlugInCellEntity> result = new ArrayList<PlugInCellEntity>();
        mDb.beginTransaction();
        Cursor cursor = null;
        try {
            // Sorted by plugin_id, so service plugins numbered from 10000 upward come back in id
            // order.
            cursor = mDb.query("pluginsTable",
                    new String[]{KEY_ID, KEY_NAME, KEY_ICON, KEY_ICON_URL, KEY_FLAG, KEY_URL, KEY_NOTICE, KEY_ORDER, KEY_TYPE, KEY_SERVICEID},
                    null, null, null, null, PlugInsDBManager.KEY_ID);
            int id = -1;
            String name = null;
            String icon = null;
            String iconUrl = null;
            String url = null;
            String notice = null;
            int orderId = -1;
            String flag = null;
            int type = 0;
            String serviceId = "";
            while (cursor.moveToNext()) {
                id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
                name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
                icon = cursor.getString(cursor.getColumnIndex(KEY_ICON));
                iconUrl = cursor.getString(cursor.getColumnIndex(KEY_ICON_URL));
                url = cursor.getString(cursor.getColumnIndex(KEY_URL));
                notice = cursor.getString(cursor.getColumnIndex(KEY_NOTICE));
                orderId = cursor.getInt(cursor.getColumnIndex(KEY_ORDER));
                flag = cursor.getString(cursor.getColumnIndex(KEY_FLAG));
                type = cursor.getInt(cursor.getColumnIndex(KEY_TYPE));
                serviceId = cursor.getString(cursor.getColumnIndex(KEY_SERVICEID));
                // The add button row is left out here, while getPlugInCellList does not filter it,
                // so an on-flag query still returns it.
                if (id != PlugInsManager.LOCAL_PLUG_IN_ID_ADD) {
                    PlugInCellEntity entity = new PlugInCellEntity();
                    entity.setId(id);
                    entity.setName(name);
                    entity.setUrl(url);
                    entity.setOrderId(orderId);
                    entity.setFlag(flag);
                    entity.setIcon(icon);
                    entity.setIconUrl(iconUrl);
                    entity.setNotice(notice);
                    entity.setType(type);
                    entity.setServiceId(serviceId);
                    result.add(entity);
                }
            }
            // 完成事务;
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            // Rows read before the failure stay in the returned list, which is never null.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            mDb.endTransaction();
        }
        return result;
    }

    /***
     * 根据传入的参数按指定的条件查询插件列表;
     *
     * @param flg on: 显示的列表; off: 没有显示的列表;
     * @return Query result, is a PlugInCellEntity list;
     */
    public List<PlugInCellEntity> getPlugInCellList(String flg) {
        List<PlugInCellEntity> result = new ArrayList<PlugInCellEntity>();
        mDb.beginTransaction();
        Cursor cursor = null;
        try {
            // plugin_flag is not selected; each entity gets the flg argument instead, which equals
            // the stored value because rows are filtered on it.
            cursor = mDb.query("pluginsTable",
                    new String[]{KEY_ID, KEY_NAME, KEY_ICON, KEY_ICON_URL, KEY_URL, KEY_NOTICE, KEY_ORDER, KEY_TYPE, KEY_SERVICEID},
                    KEY_FLAG + "=?", new String[]{flg}, null, null, PlugInsDBManager.KEY_ORDER);
            int id = -1;
            String name = null;
            String icon = null;
            String iconUrl = null;
            String url = null;
            String notice = null;
            int orderId = -1;
            int type = 0;
            String serviceId = "";
            while (cursor.moveToNext()) {

                id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
                name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
                icon = cursor.getString(cursor.getColumnIndex(KEY_ICON));
                iconUrl = cursor.getString(cursor.getColumnIndex(KEY_ICON_URL));
                url = cursor.getString(cursor.getColumnIndex(KEY_URL));
                notice = cursor.getString(cursor.getColumnIndex(KEY_NOTICE));
                orderId = cursor.getInt(cursor.getColumnIndex(KEY_ORDER));
                type = cursor.getInt(cursor.getColumnIndex(KEY_TYPE));
                serviceId = cursor.getString(cursor.getColumnIndex(KEY_SERVICEID));
                PlugInCellEntity entity = new PlugInCellEntity();

                entity.setId(id);
                entity.setName(name);
                entity.setUrl(url);
                entity.setOrderId(orderId);
                entity.setFlag(flg);
                entity.setIcon(icon);
                entity.setIconUrl(iconUrl);
                entity.setNotice(notice);
                entity.setType(type);
                entity.setServiceId(serviceId);
                result.add(entity);
            }

            // 完成事务;
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            mDb.endTransaction();
        }
        return result;
    }

    /**
     * 批量保存插件列表; 已存在的插件则更新;
     *
     * @param mList
     */
    public void saveAll(List<PlugInCellEntity> mList) {
        // The loop runs over a copy taken here, so changes made to the caller's list after this
        // point do not affect it.
        List<PlugInCellEntity> plugList = new ArrayList<>(mList);
        mDb.beginTransaction();
        try {
            for (PlugInCellEntity entity : plugList) {
                // Presence is tested by name here, while updatePlugInEntity matches by plugin_id;
                // an entity whose name is stored under a different id takes the update branch and
                // changes no row.
                if (isExitPlugIns(entity.getName()) == false) { // 如果数据库中没有这个插件;
                    // Like addNetPlugInList, this insert binds eleven values: service id follows
                    // type. Column order must match the table.
                    mDb.execSQL("INSERT INTO pluginsTable"
                                    + " VALUES(null,?,?,?,?,?,?,?,?,?,?,?,null,null,null,null)",
                            new Object[]{entity.getId(), entity.getName(), entity.getIcon(), entity.getIconUrl(),
                                    entity.getUrl(), entity.getFlag(), entity.getNotice(),
                                    entity.getOrderId(), entity.getDetail(), entity.getType(), entity.getServiceId()});
                } else {	// 更新这个插件属性;
                    updatePlugInEntity(entity, false);
                }
            }
            // Commits inserts and updates together; any exception before this leaves the whole
            // list unsaved.
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDb.endTransaction();
        }
    }

}
