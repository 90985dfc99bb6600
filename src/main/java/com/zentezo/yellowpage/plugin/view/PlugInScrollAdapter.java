/*
 * Supplies plugin cells to PlugInScrollLayout by position, without reusing views: each getView
 * call builds a new PlugInCellView, decodes its Base64 icon, hides the delete mark and attaches
 * the entity. changeDataSource only swaps the list reference, so the layout must call refreshView
 * to show the new data.
 */
package com.zentezo.yellowpage.plugin.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.zentezo.yellowpage.plugin.PlugInCellEntity;

import java.util.List;

/**
 * 快捷服务面板的数据：每个插件生成一个格子（名称、图标、通知标记）
 */
public class PlugInScrollAdapter {

    private Context mContext;
    private List<PlugInCellEntity> mList;

    public PlugInScrollAdapter(Context context, List<PlugInCellEntity> list) {
        mContext = context;
        mList = list;
    }

    public void changeDataSource(List<PlugInCellEntity> list) {
        mList = list;
    }

    public int getCount() {
        // A null list counts as empty; getItem and getView still need a real list.
        return mList == null ? 0 : mList.size();
    }

    public PlugInCellEntity getItem(int position) {
        return mList.get(position);
    }

    /**
     * 插件的格子；图标是 Base64 编码的图片
     */
    public PlugInCellView getView(int position) {
        PlugInCellEntity entity = mList.get(position);
        PlugInCellView cell = new PlugInCellView(mContext);
        cell.setName(entity.getName());
        if (entity.getIcon() != null) {
            byte[] data = Base64.decode(entity.getIcon(), Base64.DEFAULT);
            cell.setIcon(BitmapFactory.decodeByteArray(data, 0, data.length));
        }
        // Every new cell starts with its delete mark hidden, and the layout reapplies edit mode
        // afterwards.
        cell.setDelViewVisibility(false);
        cell.setNoticeViewVisibility("on".equals(entity.getNotice()));
        cell.setObject(entity);
        return cell;
    }
}
