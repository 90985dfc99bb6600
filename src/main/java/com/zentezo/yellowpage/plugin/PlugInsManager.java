/*
 * Serves plugin lists to the UI, turns service entries into stored plugins and opens the matching
 * screen when a plugin is tapped, all through one instance built on the application context. Every
 * read and write goes through PlugInsDBManager: the visible and hidden lists are the rows flagged
 * on or off. formatToPluginEntity gives services ids from 10000 upward, appends a fixed add button
 * with id 19999 and saves the lot in one batch. Edits made through updatePlugInCell or
 * asyncUpdatePlugInEntity set the refresh flag and notify the registered OnDataChangeListener,
 * while order-only changes do neither.
 */
package com.zentezo.yellowpage.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.main.App;
import com.zentezo.yellowpage.main.H5Activity;
import com.zentezo.yellowpage.main.MainActivity;
import com.zentezo.yellowpage.main.R;
import com.zentezo.yellowpage.usinglogs.UsingLogs;
import com.zentezo.yellowpage.utils.GraphicUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户插件管理器;
 *
 */
public class PlugInsManager {
    // 添加按钮编号;
    public static final int LOCAL_PLUG_IN_ID_ADD = 19999;
    /**
     * Service plugins get ids counting up from LOCAL_PLUG_IN_ID_ONE by list position, so these
     * named ids are the first seven of that range.
     */
    public static final int LOCAL_PLUG_IN_ID_ONE = 10000;
    public static final int LOCAL_PLUG_IN_ID_TWO = 10001;
    public static final int LOCAL_PLUG_IN_ID_THREE = 10002;
    public static final int LOCAL_PLUG_IN_ID_FOUR = 10003;
    public static final int LOCAL_PLUG_IN_ID_FIVE = 10004;
    public static final int LOCAL_PLUG_IN_ID_SIX = 10005;
    public static final int LOCAL_PLUG_IN_ID_SEVEN = 10006;
    // 传递插件跳转URI数据的键;
    public static final String PLUG_IN_INTENT_URI = "plugins_intent_uri";
    // Application context object;
    private Context mContext;
    // 单例对象;
    private static PlugInsManager instance = null;
    // 列表变化监听;
    private OnDataChangeListener mDataChangeListener = null;
    // 数据库操作管理器;
    private PlugInsDBManager mDbManager;
    // 插件列表:
    private List<PlugInCellEntity> mList = new ArrayList<PlugInCellEntity>();

    // 标志位, 是否需要刷新数据?
    private boolean needRefreshed = false;
    private String url = "http://www.baidu.com";
    /***
     * 构造器;
     *
     * @param context
     */
    private PlugInsManager(Context context) {
        this.mContext = context;
        // The database manager is first built here with the application context, so it never holds
        // an activity.
        this.mDbManager = PlugInsDBManager.getInstance(mContext);
    }

    public OnDataChangeListener getOnDataChangeListener() {
        return mDataChangeListener;
    }

    /**
     * Only one listener is kept: setting a new one replaces the old, and null stops notifications.
     */
    public void setOnDataChangeListener(OnDataChangeListener dataChangeListener) {
        this.mDataChangeListener = dataChangeListener;
    }

    /**
     * 单例模式实例化;
     *
     * @return
     */
    public static synchronized PlugInsManager getInstance() {
        // Synchronized, so concurrent first calls still build a single instance, always on the
        // context from App.
        if (instance == null) {
            instance = new PlugInsManager(App.getAppContext());
        }
        return instance;
    }

    /***
     * 获取将要显示在主界面上的插件列表;
     *
     * @return
     */
    public List<PlugInCellEntity> getVisiblePlugInList() {
        // mList becomes the list returned to the caller. A list given to an earlier caller is
        // left untouched.
        mList = mDbManager.getPlugInCellList("on");
        return mList;
    }

    /***
     * 获取所有插件的插件列表;
     *
     * @return
     */
    public List<PlugInCellEntity> getAllPlugInList() {
        List<PlugInCellEntity> list = new ArrayList<PlugInCellEntity>();
        // The empty list made above is replaced by the database result, which leaves out the add
        // button.
        list = mDbManager.getAllPlugInCellList();
        return list;
    }

    /***
     * 获取另一列显示插件列表;
     *
     * @return
     */
    public List<PlugInCellEntity> getInvisiblePlugInList() {
        List<PlugInCellEntity> list = new ArrayList<PlugInCellEntity>();
        // A fresh list is built on each call, holding the rows whose flag is off.
        list = mDbManager.getPlugInCellList("off");
        return list;
    }

    /***
     * 更新数据库中的插件信息;
     *
     * @param entity
     */
    public void updatePlugInCell(PlugInCellEntity entity) {
        try {
            mDbManager.updateEditPlugInEntity(entity);
            // The listener is notified only after the update returns; if it throws, the
            // notification is skipped and the exception only logged.
            needRefreshPlugInData(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 移动插件的顺序;
     *
     * @param entity
     */
    public void updatePlugInCellOrder(PlugInCellEntity entity) {
        try {
            // Writes plugin_order only and neither sets the refresh flag nor notifies the
            // listener.
            mDbManager.updatePlugInFlag(entity.getOrderId(), entity.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 是否需要刷新数据;
     *
     * @param needRefreshed
     */
    public void needRefreshPlugInData(boolean needRefreshed) {
        // The flag is stored even when false, but the listener fires only on true, on the caller's
        // thread.
        this.needRefreshed = needRefreshed;
        if (needRefreshed && mDataChangeListener != null) {
            mDataChangeListener.onDataChange();
        }
    }

    /***
     * 获取需要刷新的标志位状态;
     *
     * @return
     */
    public boolean getPlugInDataRefreshState() {
        return this.needRefreshed;
    }

    /***
     * 将一个drawable资源文件转换为String编码字符串;
     *
     * @param id drawable资源编号ID;
     * @return 字符串结果;
     */
    private String drawableId2String(int id) {
        Resources resource = mContext.getResources();
        // Decodes the drawable into a bitmap and encodes it with GraphicUtils into the string form
        // kept in the plugin_icon column.
        String result = GraphicUtils.bitmap2String(BitmapFactory.decodeResource(resource, id));
        return result;
    }

    /**
     * 点击插件: 加号打开功能设置界面, 其他插件打开H5页面;
     *
     * @param context
     * @param entity
     */
    public void onPlugInCellClick(Context context, PlugInCellEntity entity) {
        Intent intent = null;
        // The add button is recognised by id alone and opens the settings screen without logging a
        // click event.
        if (entity.getId() == LOCAL_PLUG_IN_ID_ADD) { // 加号则打开功能顺序调整界面;
            intent = new Intent(context, FunctionSettingActivity.class);
        } else {	// 跳转至正常展示页面。
            UsingLogs.clickCommonEvent("firstpage", "service", entity.getServiceId());
            intent = new Intent(context, H5Activity.class);
            Bundle b = new Bundle();
            b.putString("title", entity.getName());
            b.putString("url", entity.getUrl());
            b.putInt("urltype", 0);
            b.putString("lastPage", "firstpage");
            b.putString("serviceId", entity.getServiceId());
            intent.putExtras(b);
        }
        if (intent != null) {
            try {
                // If the activity cannot be started, the exception is logged and the tap has no
                // effect.
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 异步更新插件;
     *
     * @param entity
     */
    public void asyncUpdatePlugInEntity(final PlugInCellEntity entity) {
        // Runs on MainActivity's shared executor, so onDataChange is called on that worker thread
        // and any UI work in it has to be posted to the main thread.
        MainActivity.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mDbManager.updateEditPlugInEntity(entity);
                needRefreshPlugInData(true);
            }
        });
    }


    /**
     * 格式化为pluginEntity形式存入本地;
     *
     * @param quickList
     * @param isInit
     */
    public void formatToPluginEntity(ArrayList<ServiceEntity> quickList, boolean isInit) {

        mList = new ArrayList<PlugInCellEntity>();// 新列表：界面正在显示的列表不被清空重填
        // Services are added when there is at least one. With no service, only the
        // add button is saved.
        if (quickList != null && quickList.size() > 0) {
            for (int i = 0; i < quickList.size(); i++) {
                PlugInCellEntity ent = new PlugInCellEntity();
                ent.setServiceId(quickList.get(i).getId());
                ent.setName(quickList.get(i).getName());
                ent.setIconUrl(quickList.get(i).getLogo());
                // Every service gets the same default icon here; its own logo address is kept
                // apart in iconUrl.
                ent.setIcon(drawableId2String(R.drawable.asp_plugin_default));
                ent.setUrl(quickList.get(i).getPath());
                // Ids follow list position: the third service, at i = 2, gets 10002.
                ent.setId(LOCAL_PLUG_IN_ID_ONE + i);
                // 初始化时前7个插件默认显示;
                if (i < 7&& isInit) {
                    // With isInit true, services at positions 0 to 6 start shown and later ones
                    // hidden; with isInit false all start hidden, and for plugins already stored
                    // saveAll keeps their current flag anyway.
                    ent.setFlag("on");
                } else {
                    ent.setFlag("off");
                }
                mList.add(ent);
            }
        }

        PlugInCellEntity entity = new PlugInCellEntity();
        entity.setId(LOCAL_PLUG_IN_ID_ADD);
        entity.setIcon(drawableId2String(R.drawable.asp_plugin_add));
        // Sorting by plugin_order places the add button after every plugin whose order is below
        // 999.
        entity.setOrderId(999);
        entity.setFlag("on");
        entity.setName("快捷管理");
        // 加入显示器以固定状态显示的按钮项;
        mList.add(entity);
        // Each entity is inserted when its name is new and otherwise updated by id; the add button
        // always has the same name, so repeated calls update it rather than add a second row.
        mDbManager.saveAll(mList);
    }


    /**
     * 插件列表改变监听器;
     *
     */
    public static interface OnDataChangeListener {
        public void onDataChange();
    }

}
