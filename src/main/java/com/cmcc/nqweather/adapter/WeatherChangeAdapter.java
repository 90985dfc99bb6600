/*
 * Lists reminder-time titles in the shared "more" row layout, hiding its logo and arrow so that
 * only the text shows. setData swaps the titles; the count is 0 until titles are set.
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

/**
 * <BR>
 * 功能概要：天气变化提醒时间adapter<BR>
 * 功能详细：每行一个提醒时间（或“不提示”）
 */
public class WeatherChangeAdapter extends BaseAdapter {
	private Context mContext = null;
	private String[] mTitleAry;

	public WeatherChangeAdapter(Context context) {
		mContext = context;
	}

	public void setData(String[] titles) {
		mTitleAry = titles;
	}

	@Override
	public int getCount() {
		return mTitleAry != null ? mTitleAry.length : 0;
	}

	@Override
	public Object getItem(int pos) {
		// Returns null rather than failing when no titles are set, which matches a count of 0.
		return mTitleAry != null ? mTitleAry[pos] : null;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		Holder holder = null;
		// New rows inflate the layout and cache their three child views in a Holder stored as the
		// tag. Recycled rows read the Holder back and skip findViewById.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.moreitem, null);
			holder.logo = (ImageView) convertView.findViewById(R.id.ivLogo_moreitem);
			holder.title = (TextView) convertView.findViewById(R.id.tvTitle_moreitem);
			holder.arrow = (ImageView) convertView.findViewById(R.id.ivArrow_moreitem);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Both views are hidden on every bind, so a reused row never shows them either.
		holder.logo.setVisibility(View.GONE);
		holder.arrow.setVisibility(View.GONE);

		holder.title.setText(mTitleAry[pos]);
		return convertView;
	}

	class Holder {
		ImageView logo;
		TextView title;
		ImageView arrow;
	}
}
