/*
 * Lists update-frequency choices using a shared settings row layout with its logo and arrow
 * hidden. setData supplies parallel arrays of titles and values. The values decide the row count
 * and the item returned, while the titles only supply the text shown.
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
 * 功能概要：更新频率adapter<BR>
 * 功能详细：
 */
public class UpdateFrequencyAdapter extends BaseAdapter {
	private Context mContext = null;
	private String[] mTitleAry;
	private long[] mValueAry;

	public UpdateFrequencyAdapter(Context context) {
		mContext = context;
	}
	
	/**
	 * Both arrays are indexed by the same position, so titles must be at least as long as values;
	 * a value array of length 3 shows three rows with titles[0] to titles[2]. Observers are not
	 * notified here.
	 */
	public void setData(String[] titles, long[] values) {
		mTitleAry = titles;
		mValueAry = values;
	}
	
	@Override
	public int getCount() {
		return mValueAry != null ? mValueAry.length : 0;
	}

	@Override
	public Object getItem(int pos) {
		// The value is autoboxed to Long, and 0L is returned when no values are set.
		return mValueAry != null ? mValueAry[pos] : 0L;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		Holder holder = null;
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
		// The moreitem layout carries a logo and an arrow that this list never shows.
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
