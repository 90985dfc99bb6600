/*
 * Supplies grid cells from a list of resolved activities, where each cell shows that activity's
 * icon and label. Each label and icon is loaded through the package manager whenever a cell is
 * bound. Inflated cells are reused by keeping their child views in a Holder stored as the view's
 * tag.
 */
package com.cmcc.nqweather.adapter;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.nqweather.R;

import java.util.ArrayList;

public class GridShareAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ResolveInfo> listResolveInfos;

    /**
     * 构造函数
     * */
    public GridShareAdapter(Context context, ArrayList<ResolveInfo> listResolveInfos) {
        this.mContext = context;
        this.listResolveInfos = listResolveInfos;

    }

    @Override
    public int getCount() {
        // A null or empty list reports zero items, so the grid asks for no cells.
        return (listResolveInfos != null && listResolveInfos.size() != 0) ? listResolveInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return listResolveInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The list position is used as the id, so an id only stays tied to its entry while the
        // list order is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A fresh cell is inflated once, and its children are looked up once and cached in the
        // tag. A recycled cell gets its Holder back from the tag and skips those lookups.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.share_item, null);
            holder.logo = (ImageView) convertView.findViewById(R.id.ivIcom_share_item);
            holder.title = (TextView) convertView.findViewById(R.id.tvTitle_share_item);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ResolveInfo info = listResolveInfos.get(position);
        ActivityInfo activity = info.activityInfo;
        // The icon and label are loaded again on every bind and are not cached between calls.
        holder.logo.setImageDrawable(activity.loadIcon(mContext.getPackageManager()));
        holder.title.setText(activity.loadLabel(mContext.getPackageManager()));

        return convertView;
    }

    /**
     * Holds the child views of one inflated cell so that rebinding it needs no view lookups.
     */
    static class Holder {
        ImageView logo;
        TextView title;
    }

}
