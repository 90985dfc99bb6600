/*
 * Shows an online grid of widget skins: it registers a broadcast receiver when created and drops
 * it when destroyed, builds the grid adapter from locally stored widgets when the view is made,
 * and fetches the online skin list from the server when the page becomes visible with an empty
 * list. Fetched items go into mLifeList, the same list object the adapter holds, so the network
 * callback and the receiver update the grid in place and then call notifyDataSetChanged. The
 * selected skin is read from the "skin" key of the "nqweather" preferences.
 */
package com.cmcc.nqweather;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.adapter.WidgetSkinOnlineGridAdapter;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.model.ResponseData;
import com.cmcc.nqweather.parser.DownloadParser;
import com.cmcc.nqweather.util.AQueryUtil;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.view.CustomDialog;
import com.cmcc.nqweather.widget.WidgetUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WidgetSkinOnlineFragment extends UMengBaseFragment {
	private Activity mContext;
	private View mView;
	private GridView mGridView;
	private WidgetSkinOnlineGridAdapter mAdapter;
	/**
	 * The same instance is handed to the adapter in initView, so getWigetList must clear and
	 * refill it rather than replace it, or the grid would stop seeing new items.
	 */
	private List<ResponseData> mLifeList;
	protected static final String TAG = "WidgetSkinOnlineFragment" ;
	private SharedPreferences mPrefer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mPrefer = mContext.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
		
		LogUtil.e(TAG, "...注册刷新在线widget界面UI的广播");
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("action_update_onlinewidgetlist");
		// The receiver field is built when the fragment object is constructed, so it already
		// exists here; this registration on mContext is paired with the unregister in onDestroy.
		mContext.registerReceiver(mBroadcastReceiver, localIntentFilter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = inflater.inflate(R.layout.widgetskinfragment, null);
		initView();
		return mView;
	}

	protected void initView() {
		mLifeList = new ArrayList<ResponseData>();
		mGridView = (GridView) mView.findViewById(R.id.gridView_skinactivity);

		LinkedHashMap<String, Map<String, String>> resultData = WidgetUtil.getLocalWidget(mContext);
		ArrayList<String> list = null;
		if(resultData != null && resultData.size() > 0){
			// The map's keys, kept in insertion order, become the adapter's list of local widget
			// names.
			list = new ArrayList<String>(resultData.keySet());
			mAdapter = new WidgetSkinOnlineGridAdapter(mContext, mLifeList , list);
		}else{
			// In this branch the map is null or empty, so this test always passes and the saved
			// skin is reset to "s4" before the adapter is built.
			if(resultData == null || !resultData.containsKey(Globals.sCurrentSkin)){
				Globals.sCurrentSkin = "s4";
				SharedPreferences.Editor editor = mPrefer.edit();
				editor.putString("skin", Globals.sCurrentSkin);
				editor.commit();
			}
			mAdapter = new WidgetSkinOnlineGridAdapter(mContext, mLifeList , new ArrayList<String>());
		}
		// Read after any reset above, so the highlighted cell matches the stored preference; "s4"
		// is also the value used when no skin has been saved.
		mAdapter.mSelectedSkin = mPrefer.getString("skin", "s4");
		mGridView.setAdapter(mAdapter);
	}
	
	/**
	 * 获取列表
	 */
	public void getWigetList(){
		final CustomDialog mDialog = new CustomDialog(mContext);
		mDialog.setMessage("加载中...");
		mDialog.setCancelable(true);
		mDialog.show();
		
		HttpRequest request = new HttpRequest();
		DownloadParser.MyRequestBody body = new DownloadParser.MyRequestBody();
		body.setParameter("1", "0");
		AQueryUtil mAq = new AQueryUtil(mContext);
		
		// The callback dismisses the dialog before anything else, so every answer that reaches it
		// closes the dialog.
		request.excuteJson(AppConstants.SERVER_URL, body, mAq, new AjaxCallback<JSONObject>(){

			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				if(mDialog != null && mDialog.isShowing()){
					mDialog.dismiss();
				}
				if(object != null){
					DownloadParser paser = new DownloadParser(object);
					// Only a respCode of "2000" with a non-empty listData replaces the list;
					// "2000" with no items shows the connection-error toast, and any other code
					// shows respDesc when it is non-empty and otherwise stays silent.
					if("2000".equals(paser.getResponse().mHeader.respCode)){
						if(paser.getResponse().mBody == null || paser.getResponse().mBody.listData == null ||
								paser.getResponse().mBody.listData.isEmpty()){
							Toast.makeText(mContext, R.string.connectionError, Toast.LENGTH_SHORT).show();
						}else{
							mLifeList.clear();
							mLifeList.addAll(paser.getResponse().mBody.listData);
							mAdapter.notifyDataSetChanged();
						}
					}else{
						if(!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)){
							Toast.makeText(mContext, paser.getResponse().mHeader.respDesc, Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					Toast.makeText(mContext, R.string.connectionError, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Fetches only while the list is still empty. The super call always runs.
		if (isVisibleToUser) {
			// A failed or empty load leaves the list empty, so the fetch runs again the next time
			// the page is shown.
			if (mLifeList.size() == 0) {
				getWigetList();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.e(TAG, "注销刷新在线widget界面UI的广播");
		mContext.unregisterReceiver(mBroadcastReceiver);
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("action_update_onlinewidgetlist".equals(action)) {
				LogUtil.e(TAG, "...接收刷新在线shin界面UI的广播");
				// A null or empty local map leaves the adapter untouched, unlike initView, which
				// resets the saved skin in that case.
				if (WidgetUtil.getLocalWidget(mContext) == null || WidgetUtil.getLocalWidget(mContext).values().size() <= 0) {
					return;
				}
				ArrayList<String> list = new ArrayList<String>(WidgetUtil.getLocalWidget(mContext).keySet());
				// Swaps in the current key list and re-reads the saved skin, since both may have
				// changed since initView ran.
				mAdapter.setLis(list);
				mAdapter.mSelectedSkin = mPrefer.getString("skin", "s4");
				mAdapter.notifyDataSetChanged();
			}
		}
	};
}
