/*
 * Shows the locally stored widget skins in a grid, and lets the title bar's right-hand view toggle
 * a delete mode on the grid adapter. The list is rebuilt from WidgetUtil on each resume. It is
 * rebuilt again whenever an "action_update_localwidgetlist" broadcast arrives, through a receiver
 * registered in onCreate and unregistered in onDestroy. The first view may warn that no 4x1 or 4x2
 * widget is placed. The "skin" preference picks the highlighted item and falls back to "s4" when
 * the current skin is missing from the list.
 */
package com.cmcc.nqweather;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.cmcc.nqweather.adapter.WidgetSkinLocalGridAdapter;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.widget.WeatherAppWidgetProvider4x1;
import com.cmcc.nqweather.widget.WeatherAppWidgetProvider4x2;
import com.cmcc.nqweather.widget.WidgetUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class WidgetSkinLocalFragment extends UMengBaseFragment implements
		View.OnClickListener {

	private TextView mTvRight;
	private SharedPreferences mPrefer;
	/**
	 * Values of the local widget map in insertion order. It is set only when that map is
	 * non-empty.
	 */
	private ArrayList<Map<String, String>> map;
	private GridView mGridView;
	private WidgetSkinLocalGridAdapter mAdapter;
	private Activity mContext;
	private View mView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mPrefer = mContext.getSharedPreferences("nqweather", Activity.MODE_PRIVATE);
		LogUtil.e("test", "...注册刷新本地widget界面UI的广播");
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("action_update_localwidgetlist");
		// Registered on the host activity, so the same mContext must be used by the unregister
		// call in onDestroy.
		mContext.registerReceiver(mBroadcastReceiver, localIntentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = inflater.inflate(R.layout.widgetskinfragment, null);
		initView();
		return mView;
	}

	protected void initView() {
		// Looked up in the activity's layout, not mView, because the view belongs to the shared
		// title bar.
		mTvRight = (TextView) mContext.findViewById(R.id.tvRight_secondtitle);
		mTvRight.setOnClickListener(this);
		
		boolean isKnow = mPrefer.getBoolean("isKnow4.3.4", false);

		mGridView = (GridView) mView.findViewById(R.id.gridView_skinactivity);
		// 判断是否有widget 没有就提示
		AppWidgetManager widgetManager = AppWidgetManager
				.getInstance(mContext);
		int[] types4x1 = widgetManager
				.getAppWidgetIds(new ComponentName(mContext,
						WeatherAppWidgetProvider4x1.class));
		int[] types4x2 = widgetManager
				.getAppWidgetIds(new ComponentName(mContext,
						WeatherAppWidgetProvider4x2.class));
		// The warning shows only when neither a 4x1 nor a 4x2 widget is placed and "known" was
		// never pressed; 5x1 and 5x2 widgets are not checked. The "how" button does not set the
		// flag, so the warning returns the next time the view is created.
		if (types4x1.length == 0 && types4x2.length == 0 && !isKnow) {
			new AlertDialog.Builder(mContext)
					.setMessage(R.string.no_widget)
					.setNegativeButton(R.string.known,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									SharedPreferences.Editor editor = mPrefer.edit();
									editor.putBoolean("isKnow4.3.4", true);
									editor.commit();
								}
							})
					.setPositiveButton(R.string.how,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent();
									intent.setClass(mContext,
											ActivityActivity.class);
									intent.putExtra("title",
											getString(R.string.more_help_widget));
									intent.putExtra("url",
											AppConstants.PAGES_URL + "man/helpOne.jsp");
									startActivity(intent);
								}
							}).setCancelable(false).show();
		}
	}

	private void setData() {
		// Default skins are set up first so the local list read next includes them.
		WidgetUtil.initDefaultSkin(mContext);

		LinkedHashMap<String, Map<String, String>> resultData = WidgetUtil
				.getLocalWidget(mContext);
		if (resultData != null && resultData.size() > 0) {
			map = new ArrayList<Map<String, String>>(resultData.values());
			mAdapter = new WidgetSkinLocalGridAdapter(mContext, map);
			// If the saved current skin is not among the local entries, for example after it was
			// deleted, it falls back to "s4" and that choice is persisted.
			if (!resultData.containsKey(Globals.sCurrentSkin)) {
				Globals.sCurrentSkin = "s4";
				SharedPreferences.Editor editor = mPrefer.edit();
				editor.putString("skin", Globals.sCurrentSkin);
				editor.commit();
			}
			mAdapter.mSelectedSkin = mPrefer.getString("skin", "s4");
			mGridView.setAdapter(mAdapter);
			// A long press enters delete mode by simulating a click on the right view. This
			// happens only when delete mode is off and the view is enabled, and the press is then
			// consumed by returning true.
			mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {

					boolean value = false;

					if (!mAdapter.isShowDelButton() && mTvRight.isEnabled()) {
						onClick(mTvRight);
						value = true;
					}
					return value;
				}
			});
			
			// With exactly one skin the right view is disabled, so delete mode can't be entered by
			// click or long press.
			if (resultData != null && resultData.size() == 1) {
				mTvRight.setEnabled(false);
			} else {
				mTvRight.setEnabled(true);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		setData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.e("test", "注销刷新本地widget界面UI的广播");
		mContext.unregisterReceiver(mBroadcastReceiver);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context paramContext, Intent paramIntent) {
			String action = paramIntent.getAction();
			if ("action_update_localwidgetlist".equals(action)) {
				LogUtil.e("test", "...接收刷新本地widget界面UI的广播");
				WidgetUtil.initDefaultSkin(mContext);
				if (WidgetUtil.getLocalWidget(mContext) != null
						&& WidgetUtil.getLocalWidget(mContext).values().size() > 0) {
					map = new ArrayList<Map<String, String>>(WidgetUtil
							.getLocalWidget(mContext).values());
					// Updates the existing adapter in place instead of creating a new one, so the
					// grid keeps its adapter.
					mAdapter.setList(map);
					mAdapter.mSelectedSkin = mPrefer.getString("skin", "s4");
					if (map != null && map.size() == 1) {
						mTvRight.setEnabled(false);
						// If the reload leaves one skin while delete mode is on, delete mode is
						// exited and the right view reset to its normal look.
						if (mAdapter.isShowDelButton()) {
							mTvRight.setBackgroundResource(R.drawable.btn_delete_selector);
							mAdapter.showDelButton(false);
							mTvRight.setText("");
						}
					} else {
						mTvRight.setEnabled(true);
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tvRight_secondtitle:

			// Toggles delete mode: on clears the background and shows "完成"; off restores the
			// delete drawable with empty text.
			if (!map.isEmpty()) {
				if (mAdapter.isShowDelButton()) {
					mTvRight.setBackgroundResource(R.drawable.btn_delete_selector);
					mAdapter.showDelButton(false);
					mTvRight.setText("");
				} else {
					mTvRight.setBackgroundResource(0);
					mAdapter.showDelButton(true);
					mTvRight.setText("完成");
				}
				mAdapter.notifyDataSetChanged();
			}

			break;

		default:
			break;
		}

	}

	@Override
	public void onPause() {

		// Leaving the fragment always resets delete mode, so it resumes in the normal state.
		mTvRight.setBackgroundResource(R.drawable.btn_delete_selector);
		mAdapter.showDelButton(false);
		mTvRight.setText("");
		super.onPause();
	}

}
