/*
 * Builds the weather big-data panel, where each row is a module with an icon, a name, a help
 * button and a nested grid of sub-items. refreshData replaces the module list and notifies the
 * view. getView shows only the first four modules and hands each module's sub-items to a
 * WeatherDataSubItemAdapter that lives on the row's grid and is reused when the row is recycled.
 * The help button opens WeatherBigDataAnswerLikeDialogActivity with the row position as the "tag"
 * extra.
 */
package com.cmcc.nqweather.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.WeatherBigDataAnswerLikeDialogActivity;
import com.cmcc.nqweather.model.WeatherDataItem;

import java.util.ArrayList;

/**
 * <BR>
 * 功能概要：结果详情页的天气大数据adapter<BR>
 * 功能详细：
 */
public class WeatherDataAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<WeatherDataItem> mData;
	
	public WeatherDataAdapter(Context context) {
		mContext = context;
	}
	
	/**
	 * 
	 * 功能描述：刷新天气大数据的内容 <BR>
	 * 
	 * @param data
	 */
	public void refreshData(ArrayList<WeatherDataItem> data) {
		mData = data;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows.
		return mData != null && mData.size() > 0 ? mData.size() : 0;
	}
	
	@Override
	public Object getItem(int position) {
		return mData != null && mData.size() > 0 ? mData.get(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.weatherdata_module_item_layout, parent, false);
			holder = new ViewHolder();
			holder.module_name = (TextView)convertView.findViewById(R.id.txt_weatherdata_modulename);
			holder.module_img = (ImageView)convertView.findViewById(R.id.img_weatherdata_module_icon);
			holder.subItemGridView = (GridView)convertView.findViewById(R.id.weather_data_subitem_grid);
			// A colour drawable of 0 is transparent, so tapping a grid cell shows no highlight.
			holder.subItemGridView.setSelector(new ColorDrawable(0));
			holder.img_weatherdata_help = (ImageView)convertView.findViewById(R.id.img_weatherdata_help);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		// Rows from the fifth onward are made INVISIBLE, which keeps their space but draws
		// nothing; with six modules, rows 4 and 5 stay blank. Rows 0 to 3 are set VISIBLE again
		// because a recycled view may have been hidden.
		if(position >= 4) {
			convertView.setVisibility(View.INVISIBLE);
		}
		else {
			convertView.setVisibility(View.VISIBLE);
			
			holder.img_weatherdata_help.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(mContext, WeatherBigDataAnswerLikeDialogActivity.class);
					//识别点击的是哪个帮助按钮
					it.putExtra("tag", position);
					mContext.startActivity(it);
				}
			});
			
			WeatherDataItem item = mData.get(position);
			holder.module_img.setImageResource(item.moduleIconResID);
			holder.module_name.setText(item.moduleName);
			// The grid's adapter is created once per row view and reused afterwards. The cast
			// assumes only a WeatherDataSubItemAdapter is ever set on this grid.
			ListAdapter adapter = holder.subItemGridView.getAdapter();
			WeatherDataSubItemAdapter subItemAdapter = null;
			if(adapter != null) {
				subItemAdapter = (WeatherDataSubItemAdapter)adapter;
			}
			else {
				subItemAdapter = new WeatherDataSubItemAdapter(mContext);
				holder.subItemGridView.setAdapter(subItemAdapter);
			}
			subItemAdapter.refreshData(item.subItems);
		}
		return convertView;
	}
	
	class ViewHolder {
		TextView module_name;
		ImageView module_img;
		GridView subItemGridView;
		ImageView img_weatherdata_help;
	}
}
