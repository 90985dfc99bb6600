/*
 * Fetches the user's private messages from the server, caches them in the private_message table
 * and keeps Globals.isHaveNewPriMsg up to date. requestMessage posts the query. On a response with
 * a body, it keeps the full list in newDatas and a copy without replies older than 14 days in
 * no2WeekData, then calls insertData2DB. insertData2DB first reloads the old cache into locDatas,
 * lets isHaveNewMsg compare it with no2WeekData, and only then replaces the user's rows. The
 * listener is called after every response and receives newDatas.
 */
package com.cmcc.nqweather.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.R;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.model.PrivateMsgObject;
import com.cmcc.nqweather.parser.PrivateMessageParser;
import com.cmcc.nqweather.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询私信的工具类
 *
 */
public class PrivateMsgQueryUtil {
	/**
	 * Full list from the latest parsed response; it keeps its earlier value, or null, when a
	 * response carries no body.
	 */
	private List<PrivateMsgObject> newDatas;
	/**
	 * Cached rows for the current user, newest first; null when there are none and otherwise never
	 * empty, which isHaveNewMsg relies on.
	 */
	private List<PrivateMsgObject> locDatas;
	/**
	 * Copy of newDatas without replies older than 14 days, used only for the new-message check.
	 */
	private List<PrivateMsgObject> no2WeekData;
	private Context context;
	private OnRequestDoneListener onRequestDoneListener;

	public PrivateMsgQueryUtil(Context context) {
		this.context = context;
	}

	/**
	 * 请求私信信息
	 */
	public void requestMessage(final HttpRequest request, final CustomDialog mDialog) {
		if (mDialog != null) {
			mDialog.setMessage("正在获取私信...");
			mDialog.setCancelable(true);
			mDialog.show();
		}
		AQueryUtil aQuery = new AQueryUtil(context);
		PrivateMessageParser.MyRequestBody body = new PrivateMessageParser.MyRequestBody();
		body.setParameter("1", "30", UserInfoStoreHelper.getUserInfo(context).userId);
		request.excuteJson(AppConstants.SERVER_URL, body, aQuery, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
				// The dialog is closed before the response is examined, so it goes away on success
				// and failure alike.
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				if (jsonObject != null) {
					PrivateMessageParser parse = new PrivateMessageParser(
							jsonObject);
					
					//数据改变
					if (jsonObject.has("mobileRespBody")) {
						JSONObject jo;
						try {
							jo = jsonObject.getJSONObject("mobileRespBody");
							PrivateMessageParser.MyResultObject result = parse.parseData(jo.toString());
							PrivateMsgQueryUtil.this.newDatas = result.adviceReplys;
							// Every replyTime must parse as a long, or deleteTwoWeeksAgoMsg
							// throws.
							PrivateMsgQueryUtil.this.no2WeekData = deleteTwoWeeksAgoMsg(result.adviceReplys);
							insertData2DB();
							if(onRequestDoneListener != null) {
								onRequestDoneListener.onRequestDone(newDatas);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{//数据未改变
						// No response body: the listener gets the previous newDatas, which is null
						// if no earlier request filled it.
						if(onRequestDoneListener != null) {
							onRequestDoneListener.onRequestDone(newDatas);
						}
					}
				} else {
					// A null response is reported to the user and still completes the listener
					// with the existing data.
					ToastUtil.show(context, R.string.connectionError);
					if (onRequestDoneListener != null) {
						onRequestDoneListener.onRequestDone(newDatas);
					}
				}
				super.callback(url, jsonObject, status);
			}
		});
	}

	/**
	 * 将数据存入数据库
	 * 
	 */
	private void insertData2DB() {
		// Must run before the delete below: it loads the previous cache into locDatas so
		// isHaveNewMsg compares the server data against what was stored before this response.
		queryMessage();
		isHaveNewMsg();
		if (newDatas == null)
			return;
		DBHelper db = new DBHelper(context);
		String userId = UserInfoStoreHelper.getUserInfo(context).userId;
		// 先删除数据库以前的缓存
		db.delete("private_message",
				"userId=?",
				new String[] { userId });
		// Every message in newDatas is stored, including those older than 14 days, each with flag
		// 0. queryMessage reads q/a and title/status back from the same columns they are written
		// to, so an object round-trips with the same field values.
		for (PrivateMsgObject data : newDatas) {
			ContentValues cv = new ContentValues();
			cv.put("answer", data.q);
			cv.put("question", data.a);
			cv.put("replyTime", data.replyTime);
			cv.put("imagePath", data.imagePath);
			cv.put("flag", 0);
			cv.put("status", data.title);
			cv.put("userId", data.userId);
			cv.put("title", data.status);
			db.insert("private_message", cv);
		}
		db.close();
	}

	/**
	 * 删除14天前的信息
	 */
	private List<PrivateMsgObject> deleteTwoWeeksAgoMsg(List<PrivateMsgObject> messageObjects) {
		// Copying first means removals below leave the caller's list untouched.
		List<PrivateMsgObject> datas = new ArrayList<PrivateMsgObject>();
		for (PrivateMsgObject sysMessageObject : messageObjects) {
			datas.add(sysMessageObject);
		}
		if (datas != null && datas.size() > 0) {
			// Stepping i back after a removal stops the next element from being skipped; with
			// [old, old, recent], index 0 is removed twice and the result is [recent].
			for (int i = 0; i < datas.size(); i++) {
				if (DateUtil.isSomeDaysAgo(Long.parseLong(datas.get(i).replyTime), 14)) {
					datas.remove(i);
					i--;
				}
			}
			return datas;
		} else {
			return datas;
		}
	}

	public boolean comparePriMessage(String time1, String time2) {
		// Exact string equality of the two reply times; time1 must not be null.
		return time1.equals(time2);
	}

	/**
	 * Compares the newest server reply from the last 14 days with the newest cached row; local
	 * index 0 is newest because of the "replyTime desc" query. A new time or an empty cache sets
	 * the flag and resets "is_message_read" to false. A matching time keeps the flag set until
	 * "is_message_read" is true.
	 */
	private void isHaveNewMsg() {
		// An empty recent list clears the flag but leaves is_message_read as it was.
		if (no2WeekData == null || no2WeekData.size() == 0) {
			Globals.isHaveNewPriMsg = false;
		}else if (locDatas == null || (locDatas != null && !comparePriMessage(no2WeekData.get(0).replyTime, locDatas.get(0).replyTime))) {
			Globals.isHaveNewPriMsg = true;
			SharedPreferences sp = context.getSharedPreferences("nqweather",
					android.content.Context.MODE_PRIVATE);
			sp.edit().putBoolean("is_message_read", false).commit();
		} else if (comparePriMessage(no2WeekData.get(0).replyTime, locDatas.get(0).replyTime)) {
			SharedPreferences sp = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
			boolean isread = sp.getBoolean("is_message_read", false);
			if (!isread) {
				Globals.isHaveNewPriMsg = true;
			}else{
				Globals.isHaveNewPriMsg = false;
			}
		} 
	}

	/**
	 * 查询私信信息
	 * 
	 */
	public List<PrivateMsgObject> queryMessage() {
		DBHelper db = new DBHelper(context);
		String userId = UserInfoStoreHelper.getUserInfo(context).userId;
		// Sorted by replyTime descending, so index 0 of the result is the newest cached message.
		Cursor cursor = db.query("private_message", DBHelper.PRIVATE_MESSAGE_PROJECTION, "userId=?", new String[] { userId }, "replyTime desc");

		// Reset so an empty result returns null rather than a list from an earlier call.
		locDatas = null;
		// The first moveToNext positions on row 0; the loop then reads getCount rows, advancing
		// after each one.
		if (cursor.moveToNext()) {
				locDatas = new ArrayList<PrivateMsgObject>();
				for (int i = 0; i < cursor.getCount(); i++) {
					PrivateMsgObject o = new PrivateMsgObject();
					o.title = cursor.getString(cursor
							.getColumnIndex("status"));
					o.q = cursor.getString(cursor
							.getColumnIndex("answer"));
					o.imagePath = cursor.getString(cursor
							.getColumnIndex("imagePath"));
					o.a = cursor.getString(cursor
							.getColumnIndex("question"));
					o.replyTime = cursor.getString(cursor
							.getColumnIndex("replyTime"));
					o.status = cursor.getString(cursor
							.getColumnIndex("title"));
					locDatas.add(o);
					cursor.moveToNext();
				}
		}
		cursor.close();
		db.close();
		return locDatas;
	}

	public void setOnRequestDoneListener(
			OnRequestDoneListener onRequestDoneListener) {
		this.onRequestDoneListener = onRequestDoneListener;
	}

	/**
	 * Receives the data after each response, including failed or empty ones.
	 */
	public interface OnRequestDoneListener {
		void onRequestDone(List<PrivateMsgObject> datas);
	}
}
