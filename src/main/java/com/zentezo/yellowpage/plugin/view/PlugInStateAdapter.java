/*
 * Shows plugin entities as list rows, each with a name and an on/off button. Tapping the button
 * flips the entity's flag, restyles the button and saves the entity through PlugInsManager.
 * Switching on is allowed only while the visible plugin count stays under the limit. getView and
 * the click listeners share mList, and changeDataSource replaces it. With the Handler constructor,
 * mList stays null until changeDataSource is called, so the list shows no rows until then.
 */
package com.zentezo.yellowpage.plugin.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentezo.yellowpage.main.R;
import com.zentezo.yellowpage.plugin.PlugInCellEntity;
import com.zentezo.yellowpage.plugin.PlugInsManager;
import com.zentezo.yellowpage.view.CenterToast;

import java.util.List;

public class PlugInStateAdapter extends BaseAdapter {

	/**
	 * Limit on quick services that can be switched on, checked in onClick before enabling.
	 */
	private static final int MAX_PLUGIN = 7;// 最大快捷服务7个

	private Context mContext;
	private List<PlugInCellEntity> mList;
	private Handler handler;

	public PlugInStateAdapter(Context context,
			List<PlugInCellEntity> mListPlugIns) {
		mContext = context;
		mList = mListPlugIns;
	}

	public PlugInStateAdapter(Context context, Handler handler) {
		mContext = context;
		this.handler = handler;
	}

	/**
	 * Replacing the list and notifying makes the list view ask getCount and getView again with the
	 * new data.
	 */
	public void changeDataSource(List<PlugInCellEntity> l) {
		mList = l;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give 0 rows, so getView is never asked for a position
		// in them.
		return mList != null && !mList.isEmpty() ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList != null && !mList.isEmpty() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return mList != null && !mList.isEmpty() ? position : 0L;
	}

	private class SwitchClickListener implements View.OnClickListener {
		private Context context;
		private PlugInCellEntity entity;
		/**
		 * 按钮在listView中的位置
		 */
		private int position;

		public SwitchClickListener(Context context, PlugInCellEntity entity) {

			this.context = context;
			this.entity = entity;
		}

		public SwitchClickListener(Context context, int position) {
			this.context = context;
			this.position = position;

		}

		@Override
		public void onClick(View v) {
			 // The entity is read again from mList at the stored position on each click, so the
			 // click acts on whatever entity is at that position now.
			 entity = mList.get(position);
			if (v.getId() == R.id.btn_switch) {

				Button btn = (Button) v;
				// 原来是启用状态
				if ("停用".equals(btn.getText())) {
					btn.setTextColor(Color.WHITE);
					btn.setText("启用");
					btn.setBackgroundResource(R.drawable.asp_bg_plugins_switch_off);
					entity.setFlag("off");
					mList.get(position).setFlag("off");
					PlugInsManager.getInstance().updatePlugInCell(entity);

				} else {
					// 快捷服务限定
					int CurrentOrders = (PlugInsManager.getInstance()
							.getVisiblePlugInList().size()) - 1;
					if (CurrentOrders < MAX_PLUGIN) {
						btn.setTextColor(Color.WHITE);
						btn.setText("停用");
						btn.setBackgroundResource(R.drawable.asp_bg_plugins_switch_on);
						entity.setFlag("on");
						mList.get(position).setFlag("on");
						entity.setOrderId(CurrentOrders);
						PlugInsManager.getInstance().updatePlugInCell(entity);
					} else {
					
						// At the limit the button and the flag stay unchanged; only the toast is
						// shown.
						CenterToast.getInstance(mContext).showSystemToast("您所添加的快捷服务已超过上限");
					}

				}
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// A row is inflated only when no recycled view is passed in, and its holder is kept in the
		// view's tag for later reuse.
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.asp_plugins_setting_list_item, null);

			holder.title = (TextView) convertView
					.findViewById(R.id.tx_plug_title);
			holder.title.setOnClickListener(new SwitchClickListener(mContext, mList.get(position)));
			holder.subTitle = (TextView) convertView
					.findViewById(R.id.tx_plug_content);
			holder.noticeIv = (ImageView) convertView
					.findViewById(R.id.iv_plug_notice);
			holder.switchBtn = (Button) convertView
					.findViewById(R.id.btn_switch);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Set on every bind, not only on creation, because a recycled row may now show a different
		// position.
		holder.switchBtn.setOnClickListener(new SwitchClickListener(mContext,
				position));
		
		holder.title.setText(mList.get(position).getName());
		// Only the "on" and "off" flags restyle the button; the two branches give the button
		// opposite labels and backgrounds.
		if ("on".equals(mList.get(position).getFlag())) {
			holder.switchBtn.setTextColor(Color.WHITE);
			holder.switchBtn.setText("停用");
			holder.switchBtn
					.setBackgroundResource(R.drawable.asp_bg_plugins_switch_on);

		}
		if ("off".equals(mList.get(position).getFlag())) {
			holder.switchBtn.setTextColor(Color.WHITE);
			holder.switchBtn.setText("启用");
			holder.switchBtn
					.setBackgroundResource(R.drawable.asp_bg_plugins_switch_off);

		}
		return convertView;
	}

	// 插件面板 listView 中的列表单元数据显示
	private final class ViewHolder {
		TextView title;// 服务的名称
		TextView subTitle;// 服务的描述
		ImageView noticeIv;// 图片的通知
		Button switchBtn;// 控制服务的启用状态
	}

}
