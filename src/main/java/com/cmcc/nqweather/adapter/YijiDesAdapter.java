/*
 * Fills rows of the yi/ji description list from a list of SimpleText, each row showing a title and
 * its content. One type value colors every title in the list. Rows reuse views through a Holder
 * kept in the view tag.
 */
package com.cmcc.nqweather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.model.SimpleText;

import java.util.ArrayList;

/**
 * 黄历宜、忌事项的解释列表：每行为事项名与其说明，type 为 0 时是“宜”，其余为“忌”
 */
public class YijiDesAdapter extends BaseAdapter {

	private Context mContext;

	private ArrayList<SimpleText> mTexts;

	private int mType;

	/**
	 * The list is kept by reference, so changes the caller makes to it appear after
	 * notifyDataSetChanged.
	 */
	public YijiDesAdapter(Context context, ArrayList<SimpleText> texts, int type) {
		mContext = context;
		mTexts = texts;
		mType = type;
	}

	@Override
	public int getCount() {
		return mTexts != null ? mTexts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mTexts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// The first use inflates the row and caches both TextViews in a Holder tag; later uses
		// read them back.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.yiji_des_item, null);
			holder = new Holder();
			holder.title = (TextView) convertView.findViewById(R.id.tvTitle_yiji_des_item);
			holder.content = (TextView) convertView.findViewById(R.id.tvContent_yiji_des_item);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		SimpleText text = mTexts.get(position);
		holder.title.setText(text.title);
		// Type 0 colors titles with bgcolor_yi and any other type with bgcolor_ji.
		holder.title.setTextColor(mContext.getResources().getColor(mType == 0 ? R.color.bgcolor_yi : R.color.bgcolor_ji));
		holder.content.setText(text.content);
		return convertView;
	}

	class Holder {
		TextView title;
		TextView content;
	}
}
