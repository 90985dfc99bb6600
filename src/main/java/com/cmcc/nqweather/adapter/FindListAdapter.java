/*
 * Renders ranking lists of DiscoveryListItem rows in one of four modes fixed at construction.
 * PROVINCE and CAPITAL use a three-column row, and DOMESTIC and AIR use a four-column row that
 * adds the province. Each row checks whether it is the current city: by flagname for CAPITAL, by
 * flagid for AIR, and otherwise by comparing its region name with the current city in Globals. A
 * matching row gets highlight colours and reports its sort value, with
 * Globals.sCurrentCityShowName, to the registered OnCurrentCitySortHitListener. That callback runs
 * on every bind of a matching row, so it can run more than once.
 */
package com.cmcc.nqweather.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.model.DiscoveryListItem;

import java.util.ArrayList;

public class FindListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<DiscoveryListItem> mData;

	/**
	 * Mode values passed to the constructor and compared in getView to choose the layout and the
	 * matching rule.
	 */
	public static final int PROVINCE = 1;

	public static final int CAPITAL = 2;

	public static final int DOMESTIC = 3;

	public static final int AIR = 4;

	private int type = 0;

	/**
	 * Region name of the selected capital; it is compared only in CAPITAL mode.
	 */
	private String flagname = "";

	/**
	 * Region id that is compared only in AIR mode.
	 */
	private String flagid = "";

	/**
	 * Told the sort value of a row matched as the current city, together with the current city's
	 * show name.
	 */
	public interface OnCurrentCitySortHitListener {
		void onHit(String sort, String cityName);
	}

	private OnCurrentCitySortHitListener mListener;

	public FindListAdapter(Context context, int type) {
		this.mContext = context;
		this.type = type;
	}

	/**
	 * Keeps the list by reference and redraws.
	 */
	public void refreshData(ArrayList<DiscoveryListItem> data) {
		this.mData = data;
		notifyDataSetChanged();
	}

	public void setHitListener(OnCurrentCitySortHitListener l) {
		mListener = l;
	}

	public void setFlagname(String flagname) {
		this.flagname = flagname;
	}

	public void setFlagid(String flagid) {
		this.flagid = flagid;
	}

	@Override
	public int getCount() {
		return mData != null && mData.size() > 0 ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mData != null && mData.size() > 0 ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DiscoveryListItem bean = mData.get(position);
		boolean isCurrentCity = false;
		String target = "";
		if (type == CAPITAL
				&& (bean.regionname.equals("重庆") || bean.regionname.equals("上海")
						|| bean.regionname.equals("天津") || bean.regionname
							.equals("北京"))) {
			target = Globals.sCurrentCity;
		} else {
			target = Globals.sCurrentCityShowName;
		}

		if (type == CAPITAL) { // 首都列表按被选中首都的名称标识
			if (bean.regionname.equals(flagname)) {
				isCurrentCity = true;
			} else {
				isCurrentCity = false;
			}
		} else if (type == AIR) {
			if (bean.regionid.equals(flagid)) {
				isCurrentCity = true;
			} else {
				isCurrentCity = false;
			}
		} else {
			// In PROVINCE and DOMESTIC modes, a row matches when its name equals the target, or
			// equals it after dropping the last character. For example, a three-character name
			// matches a two-character target equal to its first two characters.
			if (!bean.regionname.equals(target)) {
				int length = bean.regionname.length();

				String name = bean.regionname.substring(0, length - 1);

				if (name.equals(target)) {
					isCurrentCity = true;
				}
			} else {
				isCurrentCity = true;
			}

		}

		ViewHolder holder;
		// A new row inflates the layout for the mode and fills it, and a recycled row reuses its
		// tagged holder and is filled the same way. Any change to one branch must be repeated in
		// the other.
		if (convertView == null) {
			holder = new ViewHolder();
			if (type == DOMESTIC || type == AIR) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.find_list_item_layout_2, parent, false);
				holder.tv1 = (TextView) convertView
						.findViewById(R.id.txt_sort_nums);
				holder.tv2 = (TextView) convertView
						.findViewById(R.id.txt_city_name);
				holder.tv3 = (TextView) convertView
						.findViewById(R.id.txt_province_name);
				holder.tv4 = (TextView) convertView
						.findViewById(R.id.txt_value);

				holder.tv1.setText(bean.sort);
				holder.tv2.setText(bean.regionname);
				holder.tv3.setText(bean.level1); // 其实就是省
				holder.tv4.setText(bean.value);

				// The listener runs before colouring, on every bind of a matching row, including
				// rebinds while scrolling.
				if (isCurrentCity) {
					if (mListener != null) {
						mListener.onHit(bean.sort, Globals.sCurrentCityShowName);
					}
					holder.tv1.setTextColor(Color.parseColor("#ffef38"));
					holder.tv2.setTextColor(Color.parseColor("#ffef38"));
					holder.tv3.setTextColor(Color.parseColor("#66ffef38"));
					holder.tv4.setTextColor(Color.parseColor("#ffef38"));
				} else {
					holder.tv1.setTextColor(Color.parseColor("#ffffff"));
					holder.tv2.setTextColor(Color.parseColor("#ffffff"));
					holder.tv3.setTextColor(Color.parseColor("#66ffffff"));
					holder.tv4.setTextColor(Color.parseColor("#ffffff"));
				}
			} else if (type == PROVINCE || type == CAPITAL) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.find_list_item_layout_1, parent, false);
				holder.tv1 = (TextView) convertView
						.findViewById(R.id.txt_sort_num);
				holder.tv2 = (TextView) convertView.findViewById(R.id.txt_name);
				holder.tv3 = (TextView) convertView
						.findViewById(R.id.txt_value);

				holder.tv1.setText(bean.sort);
				holder.tv2.setText(bean.regionname);
				holder.tv3.setText(bean.value);
				if (isCurrentCity) {
					if (mListener != null) {
						mListener.onHit(bean.sort, Globals.sCurrentCityShowName);
					}
					holder.tv1.setTextColor(Color.parseColor("#ffef38"));
					holder.tv2.setTextColor(Color.parseColor("#ffef38"));
					holder.tv3.setTextColor(Color.parseColor("#ffef38"));
				} else {
					holder.tv1.setTextColor(Color.parseColor("#ffffff"));
					holder.tv2.setTextColor(Color.parseColor("#ffffff"));
					holder.tv3.setTextColor(Color.parseColor("#ffffff"));
				}
			}
			// The holder is stored for reuse; type is set only in the constructor, so a recycled
			// row always has the layout its mode expects.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			if (type == DOMESTIC || type == AIR) {
				holder.tv1.setText(bean.sort);
				holder.tv2.setText(bean.regionname);
				holder.tv3.setText(bean.level1);
				holder.tv4.setText(bean.value);

				if (isCurrentCity) {
					if (mListener != null) {
						mListener.onHit(bean.sort, Globals.sCurrentCityShowName);
					}
					holder.tv1.setTextColor(Color.parseColor("#ffef38"));
					holder.tv2.setTextColor(Color.parseColor("#ffef38"));
					holder.tv3.setTextColor(Color.parseColor("#66ffef38"));
					holder.tv4.setTextColor(Color.parseColor("#ffef38"));
				} else {
					holder.tv1.setTextColor(Color.parseColor("#ffffff"));
					holder.tv2.setTextColor(Color.parseColor("#ffffff"));
					holder.tv3.setTextColor(Color.parseColor("#66ffffff"));
					holder.tv4.setTextColor(Color.parseColor("#ffffff"));
				}
			} else if (type == PROVINCE || type == CAPITAL) {
				holder.tv1.setText(bean.sort);
				holder.tv2.setText(bean.regionname);
				holder.tv3.setText(bean.value);
				if (isCurrentCity) {
					if (mListener != null) {
						mListener.onHit(bean.sort, Globals.sCurrentCityShowName);
					}
					holder.tv1.setTextColor(Color.parseColor("#ffef38"));
					holder.tv2.setTextColor(Color.parseColor("#ffef38"));
					holder.tv3.setTextColor(Color.parseColor("#ffef38"));
				} else {
					holder.tv1.setTextColor(Color.parseColor("#ffffff"));
					holder.tv2.setTextColor(Color.parseColor("#ffffff"));
					holder.tv3.setTextColor(Color.parseColor("#ffffff"));
				}
			}
		}

		return convertView;
	}

	/**
	 * Holds up to four text columns; tv4 stays null for the three-column layout.
	 */
	class ViewHolder {
		TextView tv1;
		TextView tv2;
		TextView tv3;
		TextView tv4;
	}

}
