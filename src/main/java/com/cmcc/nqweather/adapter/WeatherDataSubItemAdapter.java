/*
 * Fills the grid of sub-items inside one weather big-data module, with each cell showing a name, a
 * value and an optional extra text. refreshData swaps the whole array and notifies the grid.
 * getView reuses cells through a holder kept in the view tag and resets visibility and colour on
 * every bind.
 */
package com.cmcc.nqweather.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.model.WeatherDataItem;

/**
 * <BR>
 * 功能概要：天气大数据子item的adapter<BR>
 * 功能详细：
 */
public class WeatherDataSubItemAdapter extends BaseAdapter {
	private Context mContext;
	private WeatherDataItem.SubDataItem[] mData;
	
	public WeatherDataSubItemAdapter(Context context) {
		mContext = context;
	}
	
	/**
	 * 
	 * 功能描述：刷新子item内容 <BR>
	 * 
	 * @param data
	 */
	public void refreshData(WeatherDataItem.SubDataItem[] data) {
		mData = data;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null array and a zero-length array both give zero cells.
		return mData != null && mData.length > 0 ? mData.length : 0;
	}
	
	@Override
	public Object getItem(int position) {
		return mData != null && mData.length > 0 ? mData[position] : null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.weatherdata_subitem_layout, parent, false);
			holder = new ViewHolder();
			holder.rl = (RelativeLayout)convertView.findViewById(R.id.rl_weatherdata_subitem);
			holder.subItemName = (TextView)convertView.findViewById(R.id.txt_weatherdata_submodule_name);
			holder.txtValue = (TextView)convertView.findViewById(R.id.txt_weatherdata_value);
			holder.txtExtra = (TextView)convertView.findViewById(R.id.txt_weatherdata_extra);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		WeatherDataItem.SubDataItem item = mData[position];
		holder.subItemName.setText(item.name);
		holder.txtValue.setText(item.value);
		// INVISIBLE rather than GONE keeps the extra line's space in the layout when a cell has no
		// extra text.
		if(!TextUtils.isEmpty(item.extra)) {
			holder.txtExtra.setVisibility(View.VISIBLE);
			holder.txtExtra.setText(item.extra);
		}
		else {
			holder.txtExtra.setVisibility(View.INVISIBLE);
		}
		// TextUtils.isEmpty also treats a null value as empty, and a non-empty value turns the
		// name #FFFFFF. Both branches are needed because a recycled cell keeps its last text
		// colour.
		if(TextUtils.isEmpty(item.value)) {
			//当无数据时则置为灰色
			holder.subItemName.setTextColor(Color.parseColor("#CCCCCC"));
		}
		else {
			holder.subItemName.setTextColor(Color.parseColor("#FFFFFF"));
		}
		return convertView;
	}
	
	class ViewHolder {
		RelativeLayout rl;
		TextView subItemName;
		TextView txtValue;
		TextView txtExtra;
	}
}
