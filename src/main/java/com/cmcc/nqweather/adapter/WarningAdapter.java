/*
 * Turns warning entries into list rows with a level icon, a title whose tail is coloured by
 * warning level, the publish time reformatted for display, and the detail text. Each entry arrives
 * as ResponseData but is cast to WarningObject in getView. The first character of alertLevelType
 * picks the title colour, while the full type goes to ImageUtil for the icon. Rows are reused
 * through a holder kept in the view tag.
 */
package com.cmcc.nqweather.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.model.ResponseData;
import com.cmcc.nqweather.model.WarningObject;
import com.cmcc.nqweather.util.DateUtil;
import com.cmcc.nqweather.util.ImageUtil;

import java.util.List;

public class WarningAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * getCount reads this list directly, so it must not be null, and every element must be a
	 * WarningObject for the cast in getView.
	 */
	private List<ResponseData> mList;

	public WarningAdapter(Context context,List<ResponseData> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int pos) {
		return mList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_item_warning_layout, null);
			holder = new ViewHolder();
			
			holder.imgView  = (ImageView) convertView.findViewById(R.id.warning_item_imgeview);
			holder.titleTv = (TextView) convertView.findViewById(R.id.warning_item_title);
			holder.timeTv = (TextView) convertView.findViewById(R.id.warning_item_time);
			holder.contentTv = (TextView) convertView.findViewById(R.id.warning_item_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WarningObject mWarnObj = (WarningObject) mList.get(pos);
		// A null entry leaves the recycled row showing whatever it held before.
		if (mWarnObj != null) {
			
			SpannableStringBuilder span = new SpannableStringBuilder(mWarnObj.title);
	        int txtColor = 0;
	        // Needs a non-empty alertLevelType, and only its first character counts: "0", "1", "2"
	        // and "3" give blue, yellow, orange and red. Any other character leaves txtColor at 0,
	        // a fully transparent colour.
	        String alertType = mWarnObj.alertLevelType.substring(0, 1);
	        
	        if("0".equals(alertType)) {//蓝
	        	txtColor = Color.parseColor("#4fc1e9");
	        }else if("1".equals(alertType)) {//黄
	        	txtColor = Color.parseColor("#fee681");
	        }else if("2".equals(alertType)) {//橙
	        	txtColor = Color.parseColor("#f98a09");
	        }else if("3".equals(alertType)) {//红色
	        	txtColor = Color.parseColor("#eb5b5c");
	        }
	        // Colours from two characters after the first "发布" to the end of the title. If the
	        // marker is missing, the whole title is coloured.
	        // EXCLUSIVE_INCLUSIVE lets text appended at the end take the colour too.
	        int spanStart = mWarnObj.title.indexOf("发布");
	        // For the title 市气象台发布暴雨蓝色预警, "发布" starts at index 4, so the span runs from index 6 to
	        // the end and colours 暴雨蓝色预警.
	        span.setSpan(new ForegroundColorSpan(txtColor), spanStart < 0 ? 0 : spanStart + 2,
					mWarnObj.title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			
	        holder.titleTv.setText(span);
			
			// publicDate must match yyyy-MM-dd HH:mm:ss. On a parse failure the exception is
			// printed and timeTv is cleared.
			try {
				// The parsed publicDate is rendered with the pattern yyyy.MM.dd HH:mm followed by
				// 发布, which drops the seconds.
				holder.timeTv.setText(DateUtil.formatTime(DateUtil.parseTime(mWarnObj.publicDate,"yyyy-MM-dd HH:mm:ss"),"yyyy.MM.dd HH:mm 发布"));
			} catch (Exception e) {
				holder.timeTv.setText("");
				e.printStackTrace();
			}
			holder.imgView.setImageResource(ImageUtil.getWarnIcon(mContext, mWarnObj.alertLevelType,true));
			holder.contentTv.setText(mWarnObj.alertDetail); 
		}
		return convertView;
	}
	
	class ViewHolder{
		ImageView imgView;
		TextView titleTv;
		TextView timeTv;
		TextView contentTv;
	}

}
