/*
 * Lists RegionObject entries by show name for picking a city. A row whose id is already in the
 * added-city list gets a selected radio icon. The other rows get a more-arrow, which setShowMore
 * can hide. Both lists are held by reference and read again on each getView call.
 */
package com.cmcc.nqweather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.model.RegionObject;

import java.util.ArrayList;
import java.util.List;

public class CityListAdapter extends BaseAdapter {
	private Context mContext;

	/**
	 * Starts empty, so getCount returns 0 before setListData is called; a null list set later is
	 * also counted as 0.
	 */
	private List<RegionObject> mListData = new ArrayList<RegionObject>();
	
	/**
	 * 是否不展示最右边的更多箭头ico
	 */
	private boolean mNotShowMore;

	
	public CityListAdapter(Context context,List<String> addedCitys) {
		mContext = context;
		mAddedCitys = addedCitys;
	}
	
	/**
	 * Stores the inverse flag. It applies only to rows whose city is not already added, and takes
	 * effect from the next redraw.
	 */
	public void setShowMore(boolean showEnable)
	{
		mNotShowMore = !showEnable;
	}

	/**
	 * Does not trigger a redraw; the caller must notify the adapter.
	 */
	public void setListData(List<RegionObject> data) {
		mListData = data;
	}

	@Override
	public int getCount() {
		return mListData == null ? 0 : mListData.size();
	}

	@Override
	public RegionObject getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Ids of the cities already added; each row's RegionObject id is looked up here with contains,
	 * which compares by equals.
	 */
	private List<String> mAddedCitys;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.city_list_item, null);
			holderView = new HolderView();
			holderView.tvName = (TextView) convertView
					.findViewById(R.id.tvName_city_list_item);
			
			holderView.ivMore = (ImageView) convertView
					.findViewById(R.id.ivMore_city_list_item);
			
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		holderView.tvName.setText(getItem(position).showName);
		
		// Rows for added cities always show the radio icon, whatever setShowMore was given.
		if (mAddedCitys != null
				&& mAddedCitys.contains(getItem(position).id)) {
			holderView.ivMore
					.setImageResource(R.drawable.ico_radio_pressed);
			holderView.ivMore.setVisibility(View.VISIBLE);
		} else {
			holderView.ivMore
					.setImageResource(R.drawable.arrow_more_selector);
			
			if(mNotShowMore)
			{
				holderView.ivMore.setVisibility(View.GONE);
			}
			else
			{
				holderView.ivMore.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	public class HolderView {
		public TextView tvName;
		public ImageView ivMore;
	}

}
