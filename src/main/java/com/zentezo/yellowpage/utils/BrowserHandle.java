/*
 * Bridges requests from an H5 page in a WebView to native actions: picking a contact or city,
 * getting the location, dialing and sending an SMS. Each result goes back by loading a
 * javascript:javaScriptCallBack(actionCode, json) URL. Requests arrive as Messages on
 * mWebJsHandler, with what set to a JS_ACTION code and obj holding the request JSON. Contact and
 * city picks start activities on the H5Activity context and finish when that activity forwards its
 * results to the onActivityResult methods; location waits for a broadcast. For the asynchronous
 * city and location replies, the request's ActionID is carried through the static actionID.
 */
package com.zentezo.yellowpage.utils;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.zentezo.yellowpage.location.Location;
import com.zentezo.yellowpage.location.LocationUtils;
import com.zentezo.yellowpage.main.App;
import com.zentezo.yellowpage.main.ChooseCityActivity;
import com.zentezo.yellowpage.main.H5Activity;
import com.zentezo.yellowpage.usinglogs.UsingLogs;
import com.zentezo.yellowpage.view.CenterToast;
import com.baidu.location.BDLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 中转处理类
 * 
 *         json 回调回传规定 
 *         操作成功回传数据json，格式：{"ActionID":"","code":"0"}
 *         操作异常回传数据json，格式：{"ActionID":"","code":"1"}
 */

public class BrowserHandle {
	/**
	 * Static, so it is shared by all instances. Each location or city request overwrites it, and
	 * the later reply carries whatever id was stored last.
	 */
	private static String actionID = ""; // 动作ID
	private static final String CODE = "code";
	private static final String ActionID= "ActionID";
	
	private static final String CODE_NORMAL = "0";
	private static final String CODE_EXPTION = "1";
	/**
	 * Each code is both a Message.what value and the first argument passed to javaScriptCallBack;
	 * only five of them are dispatched by mWebJsHandler.
	 */
	public static final int JS_ACTION_CONTACT_CHOOSE = 0;
	public static final int JS_ACTION_LOGIN = 1;
	public static final int JS_ACTION_SHARE = 2;
	public static final int JS_ACTION_LOGIN_RETURN_INFO = 3;
	public static final int JS_ACTION_GET_ALLCONTACTS = 4;
	public static final int JS_ACTION_GET_SIMPLE_CONTACT = 5;
	public static final int JS_ACTION_GET_RECENT_CONTACT = 6;
	public static final int JS_ACTION_FUZZY_SEARCH_CONTACT = 7;
	public static final int JS_ACTION_DETAIL_CONTACT = 8;
	public static final int JS_ACTION_GET_BLACK_CONTACTS = 9;
	public static final int JS_ACTION_GET_GROUPS_ID_NAME = 10;
	public static final int JS_ACTION_GET_GROUPS_CONTACTS = 11;
	public static final int JS_ACTION_ADD_CONTACT = 12;
	public static final int JS_ACTION_EDIT_CONTACT = 13;
	public static final int JS_ACTION_CALLER_INFO = 14;
	public static final int JS_ACTION_GET_MESSAGE = 15;
	public static final int JS_ACTION_CALL_DIAL = 16;
	public static final int JS_ACTION_SEND_MESSAGE = 17;
	public static final int JS_ACTION_AUTO_SEND_MESSAGE = 18;
	public static final int JS_ACTION_ADD_CONTACT_SILENCE = 19;
	public static final int JS_ACTION_SELECT_FEATURED_MESSAGE = 20;
	public static final int JS_ACTION_DEAL_BACK=21;
	public static final int JS_ACTION_CITY_CHOOSE = 22;
	public static final int JS_ACTION_GET_LOCATION=23;

	private static final String TAG = BrowserHandle.class.getSimpleName();
	/**
	 * Constructor needs the H5Activity context and its WebView.
	 */
	public BrowserHandle(Context context, WebView webview) {
		mContext = context;
		mWebView = webview;
	}

	/**
	 * WebView and parent Context.
	 */
	private WebView mWebView;
	private Context mContext;
	public BrowserHandle() {

	}


	/**
	 * Created anew for each location request; it unregisters itself after its first broadcast.
	 */
	private BroadcastReceiver locationBroadcastReceiver;

	/**
	 * 用来和WebView 通信的 handler
	 */
	public Handler mWebJsHandler = new Handler() {
		// Built with no Looper, the handler runs on the thread that constructed this object. Other
		// what values fall through to the base handler, which does nothing with them.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case JS_ACTION_CONTACT_CHOOSE:
				jsActionContactChoose(msg);
				break;
			case JS_ACTION_GET_LOCATION:
				jsActionGetLocation(msg);
				break;
			case JS_ACTION_CITY_CHOOSE:
				jsActionCityChoose(msg);
				break;
			case JS_ACTION_CALL_DIAL:
				jsCallDialFormWeb(msg);
				break;
			case JS_ACTION_AUTO_SEND_MESSAGE:
				autoSentTextMsg(msg);
				break;
			}
			super.handleMessage(msg);
		};
	};



	/**
	 * h5自动发短信
	 * @param   msg
	 */
	private void autoSentTextMsg(Message msg) {
		// A null obj becomes the empty string, which new JSONObject rejects with a JSONException,
		// so such a request gets no callback at all.
		if(msg.obj == null)
			msg.obj = "";
		String jsonInfo = msg.obj.toString();

		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject json = new JSONObject(jsonInfo);

			jsonObject.put(ActionID, json.optString(ActionID));
			final String phone = json.optString("phone");
			final String smsbody = json.optString("smsBody");
			// A missing phone or smsBody is answered with code 1, and no dialog is shown.
			if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(smsbody)) {
				jsonObject.put(CODE, CODE_EXPTION);
				if(mWebView != null){
					mWebView.loadUrl("javascript:javaScriptCallBack('" + JS_ACTION_AUTO_SEND_MESSAGE + "'," + jsonObject.toString() + ")");
				}
				return;
			}
			// The SMS is sent only if the user confirms, through TelephonyUtils with the
			// application context.
			new AlertDialog.Builder(mContext).setTitle("提示").setMessage("系统会向运营商发送一条短信查询余额")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							TelephonyUtils.getInstance(App.getAppContext()).sendTo10086(phone, smsbody);
						}
					}).setNegativeButton("取消", null).show();

			// Code 0 goes out as soon as the dialog is shown, before the user decides. It means
			// the prompt appeared, not that a message was sent.
			jsonObject.put(CODE, CODE_NORMAL);
			if(mWebView != null){
				mWebView.loadUrl("javascript:javaScriptCallBack('" + JS_ACTION_AUTO_SEND_MESSAGE + "'," + jsonObject.toString() + ")");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取详细地址
	 * @param msg
	 */
	private void jsActionGetLocation(Message msg) {
		if(msg.obj == null)
			msg.obj = "";
		String jsonInfo = msg.obj.toString();
		try {
			JSONObject json = new JSONObject(jsonInfo);
			// If parsing fails, actionID keeps the previous request's id, but locating still
			// starts.
			actionID = json.optString(ActionID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Starts locating, then registers the receiver that hands the result to
		// onResultGetLocation.
		LocationUtils.getInstance(mContext).start();
		getLocationReceiver();
	}

	private void jsActionCityChoose(Message msg) {
		if(msg.obj == null)
			msg.obj = "";
		String jsonInfo = msg.obj.toString();
		try {
			JSONObject json = new JSONObject(jsonInfo);
			actionID = json.optString(ActionID);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The cast requires mContext to be an H5Activity, whose onActivityResult must pass
		// REQUEST_CODE_CHOOSE_CITY results to onActivityResultChooseCity.
		Intent intent = new Intent(mContext, ChooseCityActivity.class);
		((H5Activity)mContext).startActivityForResult(intent, CommonConstants.REQUEST_CODE_CHOOSE_CITY);
		
	}

	/**
	 *联系人选择，回调后携带回调数据
	 * @param msg
	 */
	private void jsActionContactChoose(Message msg) {
		// The message body is not read and no ActionID is recorded; the picked contact comes back
		// through onActivityResultChooContact.
		Intent intent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		((H5Activity)mContext).  startActivityForResult(intent,
				CommonConstants.REQUEST_CODE_CHOOSE_CONTACT);
		
	}

	private void jsCallDialFormWeb(Message msg) {
		if(msg.obj == null)
			msg.obj = "";
		String jsonInfo = msg.obj.toString();
		
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject json = new JSONObject(jsonInfo);
			jsonObject.put(ActionID, json.optString(ActionID));
			// Only a non-empty phone leads to the confirm dialog, and the call is placed only on
			// the positive button. Code 0 is returned right away, before the user answers.
			if(json != null && !TextUtils.isEmpty(json.optString("phone"))){
				jsonObject.put(CODE, CODE_NORMAL);
				final String phone = json.optString("phone");
				UsingLogs.clickCommonEvent("servicepage", "H5_dial", phone);
				new AlertDialog.Builder(mContext).setTitle("提示").setMessage("是否拨打 " + phone + " ?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ApplicationUtils.placeCall(mContext, phone);
							}
						}).setNegativeButton("取消", null).show();
				if(mWebView != null){
					mWebView.loadUrl("javascript:javaScriptCallBack('"+JS_ACTION_CALL_DIAL+"',"+jsonObject.toString()+")");
				}
			}else{
				jsonObject.put(CODE, CODE_EXPTION);
				if(mWebView != null){
					mWebView.loadUrl("javascript:javaScriptCallBack('"+JS_ACTION_CALL_DIAL+"',"+jsonObject.toString()+")");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Logs the reply; if parsing failed at the start it is an empty object and no callback was
		// sent.
		Log.e("aspire", "call="+jsonObject.toString());
	}
	
	private void getLocationReceiver(){
		locationBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				UsingLogs.locateEvent("servicepage");
				// Result,判断定位是否成功
				boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
				if (isSuccess) {
					//取出百度的定位信息
					BDLocation location = (BDLocation) intent.getExtras().get("location");
					//取出定位后返回的中文的地址
					Location mLocation = (Location) intent.getExtras().get("address");
					double lat = location.getLatitude();
					double lon = location.getLongitude();
					String address = mLocation.getAddress();
					onResultGetLocation(lat, lon, address);
				} else {
					CenterToast.getInstance(mContext).showToast("定位失败，请检查是否GPS功能是否正常开启!");
				}

				// 取消注册广播
				mContext.unregisterReceiver(this);

			}
		};
		IntentFilter mIntentFilter = new IntentFilter("android.aspire.location.GET_LOCATION");
		// Listens for this single action; the receiver unregisters itself inside onReceive after
		// one broadcast.
		mContext.registerReceiver(locationBroadcastReceiver, mIntentFilter);
	}
	
	public void onResultGetLocation(double lat,double lon, String address){
		JSONObject location = null;
		try {
			location = new JSONObject();
			location.put(ActionID, actionID);
			// Coordinates are sent as strings, e.g. a latitude of 39.9 becomes "39.9".
			location.put("lat", lat+"");
			location.put("lon", lon+"");
			location.put("address", address);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(mWebView != null){
			mWebView.loadUrl("javascript:javaScriptCallBack('"+JS_ACTION_GET_LOCATION+"',"+location.toString()+")");
		}
	}
	
	/**
	 *城市选择返回的结果，回传城市和省份信息
	 * @param data
	 * @param h5WebView
	 */
	public void onActivityResultChooseCity(Intent data,WebView h5WebView){
		// A null Intent is answered with an empty string in place of an object.
		if(data != null){
			String cityName = data.getExtras().getString("cityName");
			int cityId=data.getExtras().getInt("cityId");
			String provinceName = data.getExtras().getString("provinceName");
			int provinceId=data.getExtras().getInt("provinceId");

			JSONObject city = null;
			try {
				city = new JSONObject();
				city.put(ActionID,actionID);
				city.put("cityName", cityName);
				city.put("cityId",cityId+ "");
				// getInt returns 0 for a missing key, so a provinceId of 0 is replaced by the city
				// id; e.g. cityId 10 with no provinceId sends provinceId "10". A null provinceName
				// likewise falls back to cityName under the key provinName.
				if(provinceId==0){
					city.put("provinceId", cityId + "");
				}else {
					city.put("provinceId", provinceId+"");
				}
				if(provinceName==null){
					city.put("provinName",cityName);
				}else{
					city.put("provinName", provinceName);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(h5WebView != null){
				h5WebView.loadUrl("javascript:javaScriptCallBack('"+JS_ACTION_CITY_CHOOSE+"',"+city.toString()+")");
			}
		}else{
			if(h5WebView != null){
				h5WebView.loadUrl("javascript:javaScriptCallBack('"+JS_ACTION_CITY_CHOOSE+"',\"\")");
			}
		}
	}
	
	/**
	 * 联系人选择的返回结果，回传联系人id、姓名和电话号码
	 * @param data
	 * @param h5WebView
	 */
	public void onActivityResultChooContact(Intent data,WebView h5WebView){
		if (data != null) {
			Uri uri = data.getData();
			// managedQuery leaves this cursor to the activity's lifecycle, so only the phone
			// cursor is closed here. The first row holds the picked contact.
			Cursor cursor = ((H5Activity)mContext).managedQuery(uri, null, null, null, null);  
			cursor.moveToFirst();  
			String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
			// Phone rows for the picked contact are found by contact_id.
			Cursor cursorPhone = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = ?", new String[] { contactId }, null); 
			String phoneResult = null;
			// Each row overwrites phoneResult, so only the last number is kept and phones holds a
			// single entry.
			while (cursorPhone.moveToNext()) { 
				phoneResult = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			} 
			cursorPhone.close();
			JSONObject contact = null;
			try {
				contact = new JSONObject();
				contact.put("id", "" + contactId);
				contact.put("name", contactName);
				JSONArray phoneResults = new JSONArray();
				phoneResults.put(phoneResult);
				contact.put("phones",phoneResults);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(h5WebView != null){
				h5WebView.loadUrl("javascript:javaScriptCallBack('"+JS_ACTION_CONTACT_CHOOSE+"',"+contact.toString()+")");
			}
		}else{
			if(h5WebView != null){
				h5WebView.loadUrl("javascript:javaScriptCallBack('"+JS_ACTION_CONTACT_CHOOSE+"',\"\")");
			}
		}
	}
	
	
}
