/*
 * Fills up to ten fixed life-index slots in a host view from a list of IndexObject. setData
 * appends four built-in entries to the supplied list: an almanac entry with today's lunar date,
 * recharge, encyclopedia and train-number query. showData then binds each slot, tags it with its
 * position, routes clicks to the listener and hides slots left over. Each entry's icon comes from
 * its indextype through getIndexIconId, and the description line is dropped when the entry has no
 * summary.
 */
package com.cmcc.nqweather.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.model.IndexObject;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 生活指数
 */
public class LiveIndexHelper {

	private Context mContext;
	private View mView;
	/**
	 * This is the caller's own list. getLunarData adds to it directly, so every setData call grows
	 * that list by four.
	 */
	private List<IndexObject> mItemsData;

	public LiveIndexHelper(Context cxt, View v) {
		mContext = cxt;
		mView = v;
	}

	public interface OnItemClickListener {
		void onItemClick(IndexObject indexObject);
	}

	private OnItemClickListener mOnItemClickListener;

	public void setOnItemClickListener(OnItemClickListener paramOnItemClickListener) {
		mOnItemClickListener = paramOnItemClickListener;
	}

	private void showData() {
		int[] vLayoutResid = new int[] {
				R.id.layoutItem01_liveindex_lalyout,
				R.id.layoutItem02_liveindex_lalyout,
				R.id.layoutItem03_liveindex_lalyout,
				R.id.layoutItem04_liveindex_lalyout,
				R.id.layoutItem05_liveindex_lalyout,
				R.id.layoutItem06_liveindex_lalyout,
				R.id.layoutItem07_liveindex_lalyout,
				R.id.layoutItem08_liveindex_lalyout,
				R.id.layoutItem09_liveindex_lalyout,
				R.id.layoutItem10_liveindex_lalyout
				};

		int i = 0;
		// Bounded by the ten slots. For example, six supplied entries plus the four appended ones
		// fill every slot, while eight supplied entries push the last two appended ones out of
		// view.
		for (; i < mItemsData.size() && i < vLayoutResid.length; i++) {
			View v = mView.findViewById(vLayoutResid[i]);
			v.setVisibility(View.VISIBLE);
			showItemData(v, mItemsData.get(i));
			v.setTag(i);
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(mItemsData.get(Integer.parseInt(v.getTag().toString())));
					}
				}
			});
		}
		// Starts at the list size, which here always includes the four appended entries.
		for (i = mItemsData.size(); i < vLayoutResid.length; i++) {
			View v = mView.findViewById(vLayoutResid[i]);
			v.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * A null list leaves the views untouched. The fixed entries must be appended before showData,
	 * so that they are counted and bound.
	 */
	public void setData(List<IndexObject> data) {
		mItemsData = data;
		if (mItemsData != null) {
			getLunarData();
			showData();
		}
	}

	private void showItemData(View vLiveIndexItem, IndexObject itemObj) {
		if (vLiveIndexItem == null || itemObj == null) {
			return;
		}

		ImageView imageView = (ImageView) vLiveIndexItem.findViewById(R.id.ivIcon_liveindex_item_layout);
		imageView.setImageResource(getIndexIconId(itemObj.indextype));

		TextView tvTitle = (TextView) vLiveIndexItem.findViewById(R.id.tvTitle_liveindex_item_layout);
		tvTitle.setText(itemObj.indexname);

		TextView tvDesc = (TextView) vLiveIndexItem.findViewById(R.id.tvDesc_liveindex_item_layout);

		// GONE rather than INVISIBLE lets the title take up the space of a missing summary.
		if (TextUtils.isEmpty(itemObj.summary)) {
			tvDesc.setVisibility(View.GONE);
		} else {
			tvDesc.setVisibility(View.VISIBLE);
			tvDesc.setText(itemObj.summary);
		}
	}

	/**
	 * Types 1, 2 and any unknown value share the wear icon. Type 0 is the almanac entry built in
	 * getLunarData.
	 */
	private int getIndexIconId(int type) {
		int id;
		
		switch (type) {
		case 0:
			id = R.drawable.index_lunar;
			break;
		case 1:
			id = R.drawable.index_wear;// 穿衣
			break;
		case 2:
			id = R.drawable.index_wear;
			break;
		case 3:
			id = R.drawable.index_ultraviolet;// 紫外
			break;
		case 4:
			id = R.drawable.index_sports;// 运动
			break;
		case 5:
			id = R.drawable.index_tracffic;// 交通
			break;
		case 6:
			id = R.drawable.index_car;//洗车
			break;
		case 7:
			id = R.drawable.index_recharge;//充值
			break;
		case 8:
			id = R.drawable.index_life;//百科
			break;
		case 9:
			id = R.drawable.index_train;//查询列车
			break;
		default:
			id = R.drawable.index_wear;
			break;
		}
		
		return id;
	}

	/**
	 * Builds the four fixed entries. Only the almanac entry gets a summary.
	 */
	public void getLunarData() {
		IndexObject lunarObject = new IndexObject();
		lunarObject.indextype = 0;
		lunarObject.indexname = "老黄历";

		Date mDate = Calendar.getInstance().getTime();
		Calendar cal = Calendar.getInstance();
		cal.setTime(mDate);
		int y = cal.get(Calendar.YEAR);
		// One is added because Calendar months count from zero. For example, March gives 2 + 1 =
		// 3.
		int m = cal.get(Calendar.MONTH) + 1;
		int d = cal.get(Calendar.DAY_OF_MONTH);

		// Removes "农历" from the lunar text and replaces each double space with the cyclical year
		// name from element 0 of calElement followed by "年".
		lunarObject.summary = CalendarUtil.getLunarInChn(mDate)
				.replace("农历", "").replace("  ", 
						(CalendarUtil.cyclical((int)CalendarUtil.calElement(y, m, d)[0]) + "年"));
		
		IndexObject rechargeObject = new IndexObject();
		rechargeObject.indextype = 7;
		rechargeObject.indexname = "话费充值";
		
		IndexObject liveEncyclopediaObj = new IndexObject();
		liveEncyclopediaObj.indextype = 8;
		liveEncyclopediaObj.indexname = "生活百科";
		
		IndexObject queryTrainNumberObj = new IndexObject();
		queryTrainNumberObj.indextype = 9;
		queryTrainNumberObj.indexname = "列车车次查询";
		
		// They are always added after the supplied entries, in this order, so they take the last
		// slots.
		mItemsData.add(lunarObject);		
		mItemsData.add(rechargeObject);
		mItemsData.add(liveEncyclopediaObj);
		mItemsData.add(queryTrainNumberObj);
	}
}
