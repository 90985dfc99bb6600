/*
 * Shows system messages as rows with a title, a summary and a publish date, and opens a detail
 * screen for the tapped message. Rows are reused through a holder kept in the view tag. Each bind
 * rewrites the three texts and installs a click listener that sends the message at that position
 * to MessageDetailActivity.
 */
package com.cmcc.nqweather.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cmcc.nqweather.MessageDetailActivity;
import com.cmcc.nqweather.R;
import com.cmcc.nqweather.model.SysMessageObject;
import com.cmcc.nqweather.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息列表适配器
 *
 */
public class SysMsgListAdpter extends BaseAdapter{
	
	ViewHolder holder;
	List<SysMessageObject> datas;
	public SysMsgListAdpter(List<SysMessageObject> data,Context context) {
		this.context=context;
		this.datas=data;
		if (data==null) {
			new ArrayList<SysMessageObject>();
		}
	}
	
	@Override
	public int getCount() {
		// With a null list the adapter reports no rows, so getView is not reached.
		return datas==null?0:datas.size();
	}
	@Override
	public Object getItem(int position) {
		return datas==null?null:datas.get(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	Context context;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			 convertView = LayoutInflater.from(context).inflate(R.layout.message_item, null);
			 holder.tvAnswer = (TextView) convertView.findViewById(R.id.tvSummary_meassge_item);
			 holder.tvTime=(TextView) convertView.findViewById(R.id.tvTime_message_item);
			 holder.tvAdvice = (TextView) convertView.findViewById(R.id.tvTitle_message_item);
			 convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvAnswer .setText(datas.get(position).content);
		// publishTime is a numeric string parsed with Long.parseLong, so a non-numeric value
		// throws NumberFormatException here. The resulting long is formatted with the pattern
		// yyyy.MM.dd.
		holder.tvTime.setText(DateUtil.formatTime(Long.parseLong(datas.get(position).publishTime), "yyyy.MM.dd"));
		holder.tvAdvice.setText(datas.get(position).title);
		
		
		 // Each bind replaces the previous listener, so a recycled row opens the message it now
		 // shows, captured through the final position.
		 convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(context, MessageDetailActivity.class);
					intent.putExtra("flag", 0);
					// The message object is put into the Intent as an extra, so SysMessageObject
					// has to be Serializable or Parcelable.
					intent.putExtra("msg", datas.get(position));
					context.startActivity(intent);
				}
			});
		
		return convertView;
	}
	
	class ViewHolder {
		TextView tvAnswer;
		TextView tvAdvice;
		TextView tvTime;
	}
}
