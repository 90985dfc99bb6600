/*
 * Fetches the system message list from the server, stores it in the local "message" table, and
 * sets Globals.isHaveNewMessage. After the request is sent, the callback parses "mobileRespBody"
 * and keeps the full list. It also filters a copy down to the last 14 days, compares that copy's
 * newest entry with the stored newest entry, and then replaces the table with the fresh list. The
 * registered listener gets the full list on success and null on any failure, so it must be set
 * before the response arrives.
 */
package com.cmcc.nqweather.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.model.SysMessageObject;
import com.cmcc.nqweather.parser.MessageParse;
import com.cmcc.nqweather.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageQueryUtil {
	private Context context;
	private List<SysMessageObject> newDatas;
	private List<SysMessageObject> locDatas;
	/**
	 * These three lists are shared between the callback, insertData2DB and isHaveNewMsg, so the
	 * order of assignment matters.
	 */
	private List<SysMessageObject> no2WeekData;

	public MessageQueryUtil(Context context) {
		this.context = context;
	}

	public void requestMessage(HttpRequest request, final CustomDialog mDialog) {
		if (mDialog != null) {
			mDialog.setMessage("正在获取消息...");
			mDialog.setCancelable(true);
			mDialog.show();
		}
		AQueryUtil aQuery = new AQueryUtil(this.context);

		MessageParse.MyRequestBody body = new MessageParse.MyRequestBody();
		// Passes the request parameters "1" and "30" to MessageParse's request body.
		body.setParameter("1", "30");

		request.excuteJson(AppConstants.SERVER_URL, body, aQuery, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				// The dialog is closed before parsing so it goes away whether or not the response
				// is usable.
				if (mDialog != null) {
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
				if (json != null) {
					MessageParse parseObj = new MessageParse(json);
					if (json.has("mobileRespBody")) {
						try {
							JSONObject data = json.getJSONObject("mobileRespBody");
							MessageParse.ResultObject resultObject = parseObj.parseData(data.toString());
							if (resultObject == null || resultObject.messageList == null) {
								throw new JSONException("消息列表解析失败");
							}
							// The listener later receives this full list, while the new-message
							// flag uses only the two-week copy.
							newDatas = resultObject.messageList;
							//过滤出来两周内的消息 
							no2WeekData = deleteTwoWeeksAgoMsg(resultObject.messageList);
							// 插入数据库
							insertData2DB();
							if (onRequestDoneListener != null) {
								onRequestDoneListener.onRequestDone(newDatas);
							}
						} catch (JSONException e) {
							// On a JSONException the listener is notified with null.
							e.printStackTrace();
							if (onRequestDoneListener != null) {
								onRequestDoneListener.onRequestDone(null);
							}
						}
					} else {
						if (onRequestDoneListener != null) {
							onRequestDoneListener.onRequestDone(null);
						}
					}
				} else {
					if (onRequestDoneListener != null) {
						onRequestDoneListener.onRequestDone(null);
					}
				}

				super.callback(url, json, status);
			}
		});

	}

	private void insertData2DB() {
		// The local rows are read before the delete below, so isHaveNewMsg compares against what
		// was stored by the previous fetch.
		locDatas = queryMessage();
		 isHaveNewMsg();
		//先删除数据库 再插入
		if (newDatas != null) {
			DBHelper db = new DBHelper(context);
			// Removes every row, so the table always mirrors the latest server list. Each inserted
			// row is marked with flag "0".
			db.delete("message", null, null);
			for (SysMessageObject data : newDatas) {
				ContentValues cv = new ContentValues();
				cv.put("_id", data.id);
				cv.put("title", data.title);
				cv.put("publisher", data.publisher);
				cv.put("publishTime", data.publishTime);
				cv.put("content", data.content);
				cv.put("flag", "0");
				db.insert("message", cv);
			}
			db.close();
		}
	}
	/**
	 * 判断消息中心有没有有新消息
	 */
	private void isHaveNewMsg() {
		// An empty two-week list clears the flag even if older messages came back from the server.
		if (no2WeekData == null || no2WeekData.size() == 0) {
			// 如果返回的消息记录为0，设置没有消息
			Globals.isHaveNewMessage = false;
		} else {
			// Only the first entries are compared. Both lists are taken as newest-first, since the
			// local query orders by publishTime desc.
			if (locDatas != null && compareSysMessage(no2WeekData.get(0).publishTime, locDatas.get(0).publishTime)) {
				boolean isread = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE).getBoolean("is_message_read", false);
				if (!isread) {
					// 如果服务器的第一条消息的发布时间等与本地数据库的第一条数据的时间，并且sharepreference保存的boolean 为false的话，证明有消息
					Globals.isHaveNewMessage = true;
				} else {
					// 如果服务器的第一条消息的发布时间等与本地数据库的第一条数据的时间，并且sharepreference保存的boolean 是true的话，证明没有消息
					// 证明用户已经看过消息了
					Globals.isHaveNewMessage = false;
				}
			} else {
				//证明有新消息
				Globals.isHaveNewMessage = true;
				// A differing newest message clears is_message_read, so the flag stays true on later
				// equal comparisons until that preference is set to true.
				SharedPreferences sp = context.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
				sp.edit().putBoolean("is_message_read", false).commit();
			}

		}
	}

	/**
	 * 把两周前的数据删除
	 * 
	 * @param messageObjects
	 *            消息列表
	 * @return 两周内的消息列表
	 */
	private List<SysMessageObject> deleteTwoWeeksAgoMsg(List<SysMessageObject> messageObjects) {
		// Works on a copy so that resultObject.messageList, which is also newDatas, keeps all
		// messages.
		List<SysMessageObject> datas = new ArrayList<SysMessageObject>();
		for (SysMessageObject sysMessageObject : messageObjects) {
			datas.add(sysMessageObject);
		}

		if (datas == null || datas.size() <= 0) {
			return datas;
		} else {
			for (int i = 0; i < datas.size(); i++) {
				// publishTime must be a numeric string, or Long.parseLong throws
				// NumberFormatException, which the JSONException catch in the callback does not
				// handle.
				if (DateUtil.isSomeDaysAgo(Long.parseLong(datas.get(i).publishTime), 14)) {
					datas.remove(i);
					// Stepping back re-checks the element that moved into slot i. For old, old,
					// new, the index returns to 0 twice and leaves only new.
					i--;
				}
			}
		}
		return datas;
	}

	/**
	 * 比较两个发布时间
	 * 
	 * @param time1
	 *            //服务器返回来的第一条消息数据的发布时间
	 * @param time2
	 *            //本地数据库最新一条数据的发布时间
	 * @return 两个时间是否相同
	 */
	public boolean compareSysMessage(String time1, String time2) {

		// This is an exact string comparison, so two timestamps written differently count as
		// different.
		if (time1.equals(time2)) {
			return true;
		} else {
			return false;
		}

	}

	public List<SysMessageObject> queryMessage() {
		DBHelper db = new DBHelper(this.context);
		Cursor cursor = db.query("message", DBHelper.MESSAGE_PROJECTION, null, null, "publishTime desc");

		// The first moveToNext places the cursor on row 0. The loop then reads getCount rows,
		// advancing after each read.
		if (cursor.moveToNext()) {
			locDatas = new ArrayList<SysMessageObject>();
			for (int i = 0; i < cursor.getCount(); i++) {
				SysMessageObject o = new SysMessageObject();
				o.title = cursor.getString(cursor.getColumnIndex("title"));
				o.publisher = cursor.getString(cursor.getColumnIndex("publisher"));
				o.publishTime = cursor.getString(cursor.getColumnIndex("publishTime"));
				o.content = cursor.getString(cursor.getColumnIndex("content"));
				o.flag = cursor.getString(cursor.getColumnIndex("flag"));
				o.id = cursor.getString(cursor.getColumnIndex("_id"));
				locDatas.add(o);
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		// When the table is empty, locDatas is not reassigned, so the method returns whatever the
		// field already held, which is null if it was never set.
		return locDatas;
	}

	private OnRequestDoneListener onRequestDoneListener;

	public void setOnRequestDoneListener(OnRequestDoneListener onRequestDoneListener) {
		this.onRequestDoneListener = onRequestDoneListener;
	}

	public interface OnRequestDoneListener {
		public void onRequestDone(List<SysMessageObject> datas);
	}

}
