/*
 * Binds city search results to list rows, showing each region's display name, its parent's display
 * name, and a marker when the region's id is already in the added-city list given to the
 * constructor. Results are swapped in through setListData. getView reuses recycled rows through a
 * holder kept in the view tag, so each row's child views are looked up only once.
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

import java.util.List;

/**
 * <BR>
 * 功能概要：提供城市搜索列表的适配器<BR>
 * 功能详细：
 */
public class SearchCityAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<RegionObject> mListData = null;
	/**
	 * Ids of cities already added, matched against each RegionObject.id with List.contains, so the
	 * match uses equals on the id. It may be null, which hides every marker.
	 */
	private List<String> mAddedCitys = null;
	
	public SearchCityAdapter(Context context, List<String> alreadyExistCitys) {
		mContext = context;
		mAddedCitys = alreadyExistCitys;
	}

	/**
	 * Replaces the backing list without notifying observers, so the list redraws only after
	 * notifyDataSetChanged is called or the adapter is set again.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext)
					.inflate(R.layout.search_city_listitem, null);
			holderView = new HolderView();
			holderView.tvName = (TextView) convertView
					.findViewById(R.id.tvName_search_city_list_item);
			holderView.ivAdded = (ImageView) convertView
					.findViewById(R.id.ivAdded_search_city_list_item);
			holderView.tvParentName = (TextView) convertView
					.findViewById(R.id.tvParentName_search_city_list_item);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		
		RegionObject cityObj = getItem(position);
		holderView.tvName.setText(cityObj.showName);
		
		// Both branches set the visibility because a recycled row keeps the marker state of the
		// city it showed before.
		if (mAddedCitys != null && mAddedCitys.contains(cityObj.id)) {
			holderView.ivAdded.setVisibility(View.VISIBLE);
		} else {
			holderView.ivAdded.setVisibility(View.GONE);
		}
		holderView.tvParentName.setText(cityObj.parentShowName);
		return convertView;
	}
	
	private class HolderView {
		public TextView tvName;
		public ImageView ivAdded;
		public TextView tvParentName;
	}
}
