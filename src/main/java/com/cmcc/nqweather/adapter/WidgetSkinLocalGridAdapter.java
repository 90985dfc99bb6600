/*
 * Fills a grid of installed widget skins, each row a map with "showName", "name" and "iconUrl"
 * keys, and lets the user pick a skin or, in delete mode, remove one. Picking stores the row's
 * "name" in mSelectedSkin, Globals.sCurrentSkin and the "skin" preference, then redraws the four
 * widget sizes through WidgetUtil. Picking and deleting both broadcast the local-list and
 * online-list update actions so their receivers can reload. Neither setList nor showDelButton
 * calls notifyDataSetChanged, so the caller must do so after using them.
 */
package com.cmcc.nqweather.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.cmcc.nqweather.R;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.util.ToastUtil;
import com.cmcc.nqweather.widget.WidgetUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;

public class WidgetSkinLocalGridAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * Compared with each row's "name" in getView and replaced when a row is tapped; while it is
	 * null, no row is marked as selected.
	 */
	public  String mSelectedSkin;
	private SharedPreferences mPrefer;
	private ArrayList<Map<String,String>> list;
	/**
	 * True puts the grid in delete mode: rows show the delete icon, and taps on the row body are
	 * ignored.
	 */
	private boolean mShowDelBtn=false;
	private Resources resource;
	
	public WidgetSkinLocalGridAdapter(Activity activity, ArrayList<Map<String,String>> list) {
		mContext=activity;
		this.list = list;
		mPrefer=mContext.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
		resource=mContext.getResources();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
	public Object getItem(int position) {
		return list.get(position);

	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	

	/**
	 * Only swaps the reference; the grid keeps showing old rows until notifyDataSetChanged is
	 * called.
	 */
	public void setList(ArrayList<Map<String, String>> list) {
		this.list = list;
	}

	public void showDelButton(boolean isShow){
		this.mShowDelBtn=isShow;
	}
	
	public boolean isShowDelButton(){
		return this.mShowDelBtn;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder=null;
		// Inflates and looks up the child views only for a new row, then reuses them from the tag
		// when the grid hands back a recycled view.
		if (convertView == null) {
			holder=new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.widgetskin_grid_item, null);
			holder.ivPreview = (ImageView)convertView.findViewById(R.id.ivPreview_skin_grid_item);
			holder.ivSelected = (ImageView)convertView.findViewById(R.id.ivSelected_skin_grid_item);
			holder.ivDelete = (ImageView)convertView.findViewById(R.id.ivDelete_skin_grid_item);
			holder.btnOperate=(Button)convertView.findViewById(R.id.btnPreview_skin_grid_item);
			holder.tvName = (TextView)convertView.findViewById(R.id.tvName_skin_grid_item);
			holder.tvSize = (TextView)convertView.findViewById(R.id.tvSize_skin_grid_item);
			holder.llLayout=(LinearLayout)convertView.findViewById(R.id.ll_skin_grid_item);
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		
		// The layout is shared with the online grid, and this grid never uses the action button or
		// the size text, so both are hidden on every bind.
		holder.btnOperate.setVisibility(View.GONE);
		holder.tvSize.setVisibility(View.GONE);
		
		final Map<String, String> map=list.get(position);
		holder.tvName.setText(map.get("showName"));
		
		// A missing or empty "iconUrl" falls back to the bundled preview; otherwise AQuery loads
		// the URL with memory and file caching and shows the same drawable if loading fails.
		if (TextUtils.isEmpty(map.get("iconUrl"))) {
			holder.ivPreview.setImageResource(R.drawable.widget_s4_preview);
		} else {
			AQuery aQuery = new AQuery(mContext);
			aQuery.id(holder.ivPreview).image(map.get("iconUrl"), true, true, 0, R.drawable.widget_s4_preview);
		}
		
		// Every branch sets both icons' visibility because a recycled row keeps whatever state its
		// previous row left.
		if (mShowDelBtn) {
			holder.ivSelected.setVisibility(View.INVISIBLE);
			// In delete mode the two rows matched by these display names never get a delete icon,
			// so they cannot be removed from here.
			if ("标准版".equals(map.get("showName")) || "海底世界".equals(map.get("showName"))) {
				holder.ivDelete.setVisibility(View.INVISIBLE);
			} else {
				holder.ivDelete.setVisibility(View.VISIBLE);
			}
		} else {
			holder.ivDelete.setVisibility(View.INVISIBLE);
			// Each row needs a non-null "name", since equals is called on it.
			if (map.get("name").equals(mSelectedSkin)) {
				holder.ivSelected.setVisibility(View.VISIBLE);
				holder.llLayout.setBackgroundResource(R.drawable.blue_frame_selector);
			} else {
				holder.ivSelected.setVisibility(View.INVISIBLE);
				holder.llLayout.setBackgroundResource(R.drawable.widgetskin_hbg);
			}
		}
		
		// The listener is rebound on every bind so it captures this row's map rather than the map
		// of the row the view last showed.
		holder.ivDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deleting the skin currently in use is refused with a toast.
				if (map.get("name").equals(mSelectedSkin)) {
					Toast.makeText(mContext, R.string.widget_hint,Toast.LENGTH_SHORT).show();
				} else {
					WidgetUtil.deleteLocalWidget(mContext, map.get("name"));
					refresh();
				}
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only outside delete mode does a tap switch the skin.
				if (!mShowDelBtn) {
					ToastUtil.show(mContext, R.string.switch_skin);
					String skinName=map.get("name");
					mSelectedSkin =skinName;
					Globals.sCurrentSkin = skinName;
					SharedPreferences.Editor editor = mPrefer.edit();
					editor.putString("skin", mSelectedSkin);
					// commit writes synchronously, so the new "skin" value is stored before the
					// widget refresh calls below run.
					editor.commit();
					refresh();
					setMobclickAgent(skinName);
					WidgetUtil.refreshWidget4x1(mContext, false);
					WidgetUtil.refreshWidget4x2(mContext, false);
					WidgetUtil.refreshWidget5x1(mContext, false);
					WidgetUtil.refreshWidget5x2(mContext, false);
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Sends both list-update actions because a change of skin or a deletion affects the marks in
	 * both grids; this adapter does not reload its own list.
	 */
	private void refresh(){
		Intent mIntent1 = new Intent();
		mIntent1.setAction("action_update_localwidgetlist");
		mContext.sendBroadcast(mIntent1);
		Intent mIntent2 = new Intent();
		mIntent2.setAction("action_update_onlinewidgetlist");
		mContext.sendBroadcast(mIntent2);
	}
	
	/**
	 * Logs an analytics event only for the five names with a branch; the three newyear names and
	 * any other name log nothing.
	 */
	private void setMobclickAgent(String skinName){
		if(skinName.equals("business")){
			MobclickAgent.onEvent(mContext, "table_business_pv");
		}else if(skinName.equals("fashion")){
			MobclickAgent.onEvent(mContext, "table_fashion_pv");
		}else if(skinName.equals("simple")){
			MobclickAgent.onEvent(mContext, "table_simple_pv");
		}else if(skinName.equals("note2")){
			MobclickAgent.onEvent(mContext, "table_note2_pv");
		}else if(skinName.equals("newyear") || skinName.equals("newyear2") || skinName.equals("newyear3") ){
		}else if(skinName.equals("s4")){
			MobclickAgent.onEvent(mContext, "table_s4_pv");
		}
	}
	
	/**
	 * Caches a row's child views so getView does not search the view tree again for recycled rows.
	 */
	class Holder{
		ImageView ivPreview;
		ImageView ivSelected;
		ImageView ivDelete;
		Button btnOperate;
		TextView tvName;
		TextView tvSize;
		LinearLayout llLayout;
	}
	
}
