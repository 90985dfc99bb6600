/*
 * Fetches a recommended-city list from a server into the recommend_city table each time the
 * service is started. It also reads the phone's contacts asynchronously. Contacts with valid
 * numbers other than the user's own are handed to the App as a list. They are then used to sync
 * the weather_care table: rows whose phoneId is no longer among them are deleted, and rows whose
 * name, number or photo changed are updated. The service stops itself only after a successful city
 * download with a non-null list.
 */
package com.cmcc.nqweather;

import android.app.Service;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.common.DBHelper;
import com.cmcc.nqweather.contacts.ContactBean;
import com.cmcc.nqweather.model.RecommendCityObject;
import com.cmcc.nqweather.parser.GetRecommendCityParser;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.StringUtil;
import com.cmcc.nqweather.util.UserInfoStoreHelper;
import com.obvalin.mobileframe.common.HttpRequest;
import com.obvalin.mobileframe.util.AQueryUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DownloadRecommendCityService extends Service {
	protected static final String TAG = "RecommendCityService";
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Both tasks start together, and neither waits for the other.
		getRecommendCity();
		getContacts();
	}
	
	/**
	 * Contact phone rows are sorted by sort_key with localized collation. Token 0 and a null
	 * cookie are enough because only one query is issued.
	 */
	private void getContacts(){
		ContactsAsyncQueryHandler asyncQueryHandler = new ContactsAsyncQueryHandler(
				getContentResolver());
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI; // 联系人的Uri
		StringBuilder sb = new StringBuilder();
		sb.append("sort_key COLLATE LOCALIZED asc"); // 排序:
		String[] projection = { ContactsContract.CommonDataKinds.Phone._ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
				"sort_key", ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
				ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY }; // 查询的列
		asyncQueryHandler.startQuery(0, null, uri, projection, null, null,
				sb.toString());

	}
	/**
	 * Single-use handler. The constructor reads weather_care synchronously on the creating thread,
	 * and onQueryComplete reconciles that snapshot against the contacts.
	 */
	class ContactsAsyncQueryHandler extends AsyncQueryHandler {
		private DBHelper dbHelper = new DBHelper(getApplicationContext());
		private List<ContactBean> mContactsList;
		/**
		 * phoneIds already stored in weather_care when the handler was built.
		 */
		private List<String> mAddedPhoneIdList = new ArrayList<String>();
		private String mUserPhone;
		public ContactsAsyncQueryHandler(ContentResolver cr) {
			super(cr);
			mContactsList = new ArrayList<ContactBean>();
			mUserPhone = UserInfoStoreHelper.getUserPhone(getApplicationContext());
			LogUtil.e(TAG, "mUserPhone=" + mUserPhone);
			Cursor cursor = dbHelper.query("weather_care", DBHelper.WEATHER_CARE_PROJECTION, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String phoneId = cursor.getString(cursor.getColumnIndex("phoneId"));
					mAddedPhoneIdList.add(phoneId);
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);
			// With no contact rows, the App list is not set and weather_care is left untouched;
			// only the database is closed.
			if (cursor != null && cursor.getCount() > 0) {
				List<String> mPhoneIdList = new ArrayList<String>();
				cursor.moveToFirst(); // 游标移动到第一项
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String id = cursor.getString(0);
					String name = cursor.getString(1);
					// Example: "+86 138-1234-5678" loses its dashes, then its spaces, giving
					// "+8613812345678". Stripping "+86" then leaves "13812345678".
					String number = cursor.getString(2).replaceAll("-", "");
					number = number.replaceAll(" ", "");
					if(number.startsWith("+86")){
						number = number.substring(3);
					}

					// Accepts an 11-digit mobile number starting 13, 15 or 18, or a landline
					// number: 0 plus 2 digits and 8 more, or 0 plus 3 digits and 7 more. Rows that
					// fail are also left out of mPhoneIdList, so their weather_care entries are
					// deleted below.
					if (!StringUtil.regExpVerify(number, "^(((13[0-9])|(15[0-9])|(18[0-9]))\\d{8})|(0\\d{2}-?\\d{8})|(0\\d{3}-?\\d{7})$")) {
						continue;
					}
					// The user's own number is never listed as a contact.
					if (StringUtil.isNotEmpty(mUserPhone) && mUserPhone.equals(number)) {
						continue ;
					}
					
					String sortKey = cursor.getString(3);
					int contactId = cursor.getInt(4);
					Long photoId = cursor.getLong(5);
					String lookUpKey = cursor.getString(6);
					ContactBean bean = new ContactBean();
					bean.setPhoneId(id);
					bean.setDisplayName(name);
					bean.setPhoneNum(number);
					bean.setContactId(contactId);
					bean.setSortKey(sortKey);
					bean.setPhotoId(photoId);
					bean.setLookUpKey(lookUpKey);
					// Both lists are appended together, so the same index refers to the same
					// contact. The indexOf lookup below depends on this.
					mPhoneIdList.add(id);
					mContactsList.add(bean);
				}
				((App) getApplication()).setContactsList(mContactsList);
				// A stored phoneId that is missing from the current contacts is deleted. One that
				// is still present is compared with its contact.
				for (int i = 0; i < mAddedPhoneIdList.size(); i++) {
					if (!mPhoneIdList.contains(mAddedPhoneIdList.get(i))) {
						dbHelper.delete("weather_care", "phoneId=?", new String[]{mAddedPhoneIdList.get(i)});
						LogUtil.e(TAG, "onQueryComplete()" + " id=" + mAddedPhoneIdList.get(i) + "的联系人已被删除");
					} else {
						int index = mPhoneIdList.indexOf(mAddedPhoneIdList.get(i));
						ContactBean currBean = mContactsList.get(index);
						Cursor c = dbHelper.query("weather_care", DBHelper.WEATHER_CARE_PROJECTION, "phoneId=?", new String[]{mAddedPhoneIdList.get(i)}, null);
						if (c != null && c.moveToFirst()) {
							String displayName = c.getString(c.getColumnIndex("displayName"));
							String phoneNum = c.getString(c.getColumnIndex("phoneNumber"));
							String photoId = c.getString(c.getColumnIndex("photoID"));
							String region = c.getString(c.getColumnIndex("region"));
							// The update rewrites only the identity columns, so columns such as
							// region keep their stored values.
							if (!displayName.equals(currBean.getDisplayName()) || !phoneNum.equals(currBean.getPhoneNum()) || !photoId.equals(currBean.getPhotoId())) {
								ContentValues values = new ContentValues();
								values.put("displayName", currBean.getDisplayName());
								values.put("phoneNumber", currBean.getPhoneNum());
								values.put("photoID", currBean.getPhotoId());
								values.put("contactId", currBean.getContactId());
								values.put("phoneId", currBean.getPhoneId());
								dbHelper.update("weather_care", values, "phoneId=?", new String[]{mAddedPhoneIdList.get(i)});
							}
							c.close();
						}
					}
				}
				// The handler's list is cleared and nulled after use, so this handler cannot
				// reconcile a second query.
				dbHelper.close();
				mAddedPhoneIdList.clear();
				mAddedPhoneIdList = null;
				mPhoneIdList.clear();
			} else {
				dbHelper.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public void getRecommendCity() {
		HttpRequest httpRequest = new HttpRequest();
		AQueryUtil aQuery = new AQueryUtil(this);
		GetRecommendCityParser.MyRequestBody requestBody = new GetRecommendCityParser.MyRequestBody();
		httpRequest.excuteJson("http://203.0.113.40:8660/service", requestBody, aQuery,
				new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						if (json != null) {
							LogUtil.i(TAG, "获取推荐城市返回结果 ：" + json.toString());
							GetRecommendCityParser paser = new GetRecommendCityParser(json);
							// This service treats "2000" as success.
							if ("2000".equals(paser.getResponse().mHeader.respCode)) {
								LogUtil.i(TAG, "获取推荐城市成功");
								if (((GetRecommendCityParser.MyResponseBody) paser.getResponse().mBody).recommendCityList != null) {
									saveRecommendCity(((GetRecommendCityParser.MyResponseBody) paser.getResponse().mBody).recommendCityList);
									// Failure paths only log, so the service keeps running after
									// them.
									stopSelf();
								}
							} else {
								if (!TextUtils.isEmpty(paser.getResponse()
										.mHeader.respDesc)) {
									LogUtil.i(TAG, "获取推荐城市失败 ：" + paser.getResponse()
											.mHeader.respDesc);
								} else {
									LogUtil.i(TAG, "获取推荐城市失败 ："  + DownloadRecommendCityService.this.getString(R.string.connectionError));
								}
							}
						} else {
							LogUtil.i(TAG, "获取推荐城市失败 ："  + status.getMessage());
						}
					}
				});
	}
    
	/**
	 * Replaces the whole table by deleting every row first and then inserting each city, with
	 * regionId as _id. The single ContentValues is cleared on each pass, so no column carries over
	 * from one row to the next.
	 */
	public void saveRecommendCity(ArrayList<RecommendCityObject> dateList) {
		if (dateList != null) {
			DBHelper db = new DBHelper(this);
			db.delete("recommend_city", null, null);
			ContentValues cv = new ContentValues();
			RecommendCityObject obj;
			for (int i = 0; i < dateList.size(); i++) {
				cv.clear();
				obj = dateList.get(i);
				cv.put("_id", obj.regionId);
				cv.put("regionName", obj.name);
				cv.put("url", obj.linkUrl);
				db.insert("recommend_city", cv);
			}
			db.close();
		}
	}
}
