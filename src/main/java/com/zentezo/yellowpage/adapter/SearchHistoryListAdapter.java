/*
 * Shows stored search-history strings followed by one extra clear-history row, and reports taps to
 * the caller's Handler instead of acting on them itself. Tapping a row's add area sends message
 * 1004 with that row's text under the key "content". Tapping the last row sends message 1005.
 */
package com.zentezo.yellowpage.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.main.R;

public class SearchHistoryListAdapter extends BaseAdapter {
	/**上下文*/
	private Context mContext;
	/**搜索历史数据*/
	private String[] historyData;
	private Handler handler;
	
	public SearchHistoryListAdapter(Context c, String[] data, Handler mHandler) {
		mContext = c;
		this.historyData = data;
		this.handler = mHandler;
	}

	@Override
	public int getCount() {
		// 最后一项为清除历史
		return historyData.length + 1;
	}

	@Override
	public Object getItem(int position) {
		// The extra last position has no history string, so it yields null; an empty array gives a
		// single row, the clear row, and getItem(0) returns null.
		return position == historyData.length ? null : historyData[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(position != historyData.length) {						
			// The clear row is inflated without a tag, so a recycled clear-row view fails the
			// getTag check and a fresh history layout is inflated instead of casting a null tag.
			if(convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.asp_search_history_list_item, null);
				holder.logoView = (ImageView) convertView.findViewById(R.id.iv_search_history_logo);
				holder.historyView = (TextView) convertView.findViewById(R.id.tv_search_history_content);
				holder.addContentLayout = (LinearLayout) convertView.findViewById(R.id.ll_search_history_add_content);
				holder.addContentView = (ImageView) convertView.findViewById(R.id.iv_search_history_add_content);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The listener is replaced on every bind so a recycled view reports the string for its
			// current position, not the one it was first built for.
			holder.addContentLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String contentString = historyData[position];
					Message msg = new Message();
					msg.what = 1004;
					Bundle bundle = new Bundle();
					bundle.putString("content", contentString);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			});
			
			String resultString = historyData[position];
			holder.historyView.setText(resultString);
		}else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.asp_search_history_delete_item, null);
			RelativeLayout deleteView = (RelativeLayout) convertView.findViewById(R.id.rl_search_hitory_delete);
			deleteView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 1005;
					handler.sendMessage(msg);
				}
			});
		}		
		return convertView;
	}
	
	private class ViewHolder{
		LinearLayout addContentLayout;
		ImageView addContentView;
		ImageView logoView;
		TextView historyView;
	}	
}
