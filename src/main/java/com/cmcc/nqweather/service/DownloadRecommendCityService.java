/*
 * Runs as a started service that does background work for contacts, ads and recommended cities. On
 * start it only asks AdsQueryUtil for ads for Globals.sCurrentCity. getContacts runs an
 * asynchronous phone-contacts query. Its handler filters the numbers, hands the resulting list to
 * BaseApplication and brings the weather_care table in line with it by phoneId. getRecommendCity
 * posts a request to AppConstants.SERVER_URL. When the reply has response code "2000" and a city
 * list, saveRecommendCity replaces the recommend_city table with that list and the service stops
 * itself.
 */
package com.cmcc.nqweather.service;

import android.app.Service;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.BaseApplication;
import com.cmcc.nqweather.R;
import com.cmcc.nqweather.contacts.ContactBean;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.model.RecommendCityObject;
import com.cmcc.nqweather.parser.GetRecommendCityParser;
import com.cmcc.nqweather.util.AQueryUtil;
import com.cmcc.nqweather.util.AdsQueryUtil;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.StringUtil;
import com.cmcc.nqweather.util.UserInfoStoreHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DownloadRecommendCityService extends Service {
	/**
	 * Log tag shared by the outer service and the inner contacts handler.
	 */
	protected static final String TAG = "RecommendCityService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The ad query needs a current city, so an empty or null Globals.sCurrentCity only logs an
		// error. Nothing on this path stops the service.
		if (!TextUtils.isEmpty(Globals.sCurrentCity)) {
			// 广告
			AdsQueryUtil.queryAds(this, Globals.sCurrentCity);
		}else {
			LogUtil.e("DownloadRecommendCityService::onStart()", "no Globals.sCurrentCity ! ! !");
		}
	}

	
	/**
	 * 获取联系人信息
	 */
	
	private void getContacts() {
		// The handler's constructor reads the weather_care phoneIds synchronously, so that
		// snapshot exists before any query result can arrive in onQueryComplete.
		ContactsAsyncQueryHandler asyncQueryHandler = new ContactsAsyncQueryHandler(getContentResolver());
		// 联系人词典
		Uri uri = Phone.CONTENT_URI;

		// 获得所需要查询出分类
		String[] projection = { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.SORT_KEY_PRIMARY, Phone.CONTACT_ID,
				Phone.PHOTO_ID, Contacts.LOOKUP_KEY };
		// 开始查询 按排序关键字 " COLLATE LOCALIZED asc" 排序，asc为升序

		asyncQueryHandler.startQuery(0, null,
				uri, projection, null, // selection
				null, // selectionArgs
				Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");
	}
	
	
	// 用于获取手机通讯录联系人的帮助类...
	// 继承AsyncQueryHandler
	class ContactsAsyncQueryHandler extends AsyncQueryHandler {

		/**
		 * Opened in the constructor and closed at the end of onQueryComplete, on both the
		 * empty-result path and the normal path.
		 */
		private DBHelper dbHelper;
		// 存储库中已经存在的phoneId
		private List<String> mAddedPhoneIdList;
		// 用于收集手机联系人的集合
		private List<ContactBean> mContactsList;

		private String mUserPhone;
		
		public ContactsAsyncQueryHandler(ContentResolver cr) {
			super(cr);
			dbHelper = new DBHelper(getApplicationContext());
			mAddedPhoneIdList = new ArrayList<String>();
			mContactsList = new ArrayList<ContactBean>();
			mUserPhone = UserInfoStoreHelper.getUserPhone(getApplicationContext());
			LogUtil.e(TAG, "mUserPhone=" + mUserPhone);
			// Collects the phoneId of every weather_care row so that rows whose contact has
			// disappeared or changed can be found later.
			Cursor cursor = dbHelper.query("weather_care", 
					DBHelper.WEATHER_CARE_PROJECTION, null, null, null);
			if ((cursor != null) && cursor.moveToFirst()) {
				do {
					String phoneId = cursor.getString(cursor.getColumnIndex("phoneId"));
					mAddedPhoneIdList.add(phoneId);
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		}

		// 重写查询完的回调函数
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);
			// With no contacts, the method returns before touching weather_care or the
			// application's list, so stored rows are kept as they are.
			if ((cursor == null) || (cursor.getCount() <= 0)) {
				if (cursor != null) {
					cursor.close();
				}
				dbHelper.close();
				return;
			}
			// Filled in step with mContactsList. An id's index here equals its bean's index there,
			// which the indexOf lookup in the reconcile loop relies on.
			List<String> mPhoneIdList = new ArrayList<String>();
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				// 联系人id
				String id = cursor.getString(0);
				// 联系人名字
				String name = cursor.getString(1);
				// 联系人号码
				String number = cursor.getString(2).replaceAll("-", "").replaceAll(" ", "");

				if (number.startsWith("+86")) {
					number = number.substring(3);
				}
				// 只保留本地或移动号码
				if ((!StringUtil.regExpVerify(number,
						"^(((13[0-9])|(15[0-9])|(18[0-9]))\\d{8})|(0\\d{2}-?\\d{8})|(0\\d{3}-?\\d{7})$"))){
					continue;
				}
				// 如果是自己的手机号 就过滤掉
				if ((StringUtil.isNotEmpty(mUserPhone)) && (mUserPhone.equals(number))) {
					continue;
				}
				// 联系人排序关键字
				String sortKey = cursor.getString(3);
				// 联系人id
				int contactId = cursor.getInt(4);
				// 联系人头像id
				Long photoId = cursor.getLong(5);
				// 联系人look up key
				String lookUpKey = cursor.getString(6);

				// 创建自定义联系人
				ContactBean bean = new ContactBean();
				bean.setPhoneId(id);
				bean.setDisplayName(name);
				// 本地或移动号码
				bean.setPhoneNum(number);
				// 联系人id
				bean.setContactId(contactId);
				bean.setSortKey(sortKey);
				bean.setPhotoId(photoId);
				bean.setLookUpKey(lookUpKey);

				mPhoneIdList.add(id);
				// 存储到集合
				mContactsList.add(bean);
			}

			// The cursor is closed once every row has been copied. The filtered list then becomes
			// the application's contact list, and only after that does reconciliation begin.
			cursor.close();

			((BaseApplication) getApplication()).setContactsList(mContactsList);

			// 比较数据库中原有的联系人是否还在
			// 靠phoneId一一比较数据库中所有联系人是否还存在，不存在的要删除
			for (int i = 0; i < mAddedPhoneIdList.size(); i++) {
				// 不存在了 删除
				if (!mPhoneIdList.contains(mAddedPhoneIdList.get(i))) {
					// A stored phoneId that no longer appears among the filtered contacts is
					// deleted. This includes contacts whose number now fails the pattern.
					dbHelper.delete("weather_care", "phoneId=?",
							new String[] { mAddedPhoneIdList.get(i) });
					LogUtil.e(TAG, "onQueryComplete() id=" + mAddedPhoneIdList.get(i) + "的联系人已被删除");
				}
				// 存在 则判断是否需要更新
				else {
					// 获取当前联系人
					ContactBean currBean = mContactsList.get(mPhoneIdList.indexOf(mAddedPhoneIdList.get(i)));

					// 从数据库中获取对应的信息
					Cursor c = dbHelper.query("weather_care", DBHelper.WEATHER_CARE_PROJECTION,
							"phoneId=?", new String[] { mAddedPhoneIdList.get(i) }, null);
					// The stored row is compared with the current contact. Only displayName,
					// phoneNumber, photoID, contactId and phoneId are rewritten, so the region
					// column keeps its stored value.
					if ((c != null) && c.moveToFirst()) {
						String displayName = c.getString(c.getColumnIndex("displayName"));
						String phoneNum = c.getString(c.getColumnIndex("phoneNumber"));
						String photoId = c.getString(c.getColumnIndex("photoID"));
						// region字段 不用更新
						String region = c.getString(c.getColumnIndex("region"));

						if (!displayName.equals(currBean.getDisplayName())
								|| !phoneNum.equals(currBean.getPhoneNum()) || !photoId.equals(currBean.getPhotoId())) {
							ContentValues values = new ContentValues();
							values.put("displayName", currBean.getDisplayName());
							values.put("phoneNumber", currBean.getPhoneNum());
							values.put("photoID", currBean.getPhotoId());
							values.put("contactId", currBean.getContactId());
							values.put("phoneId", currBean.getPhoneId());

							dbHelper.update("weather_care", values, "phoneId=?",
									new String[] { mAddedPhoneIdList.get(i) });
						}

					}
					if (c != null) {
						c.close();
					}
				}
			}

			// All database work for this query ends here, so the helper is closed after the last
			// update or delete.
			dbHelper.close();
			
			
			// The snapshot and id lists are emptied once reconciliation is done, and the snapshot
			// reference is also set to null.
			mAddedPhoneIdList.clear();
			mAddedPhoneIdList = null;
			mPhoneIdList.clear();
		}
	}

	
	/**
	 * Sends an empty-parameter recommend-city request through HttpRequest. The reply is handled in
	 * the AjaxCallback below.
	 */
	public void getRecommendCity() {
    	HttpRequest mHttpRequest = new HttpRequest();
		AQueryUtil mAQuery = new AQueryUtil(DownloadRecommendCityService.this);
    	GetRecommendCityParser.MyRequestBody mBody = new GetRecommendCityParser.MyRequestBody();
    	mHttpRequest.excuteJson(AppConstants.SERVER_URL, mBody, mAQuery,
				new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						if (object != null) {
							//返回数据 解析
							LogUtil.d(TAG, "获取推荐城市返回结果 ："+object.toString());
							
    						GetRecommendCityParser paser = new GetRecommendCityParser(object);
    						// Only the "2000" code counts as success. The service stops itself
    						// only when a list is present as well. On any other code it logs
    						// respDesc, or a fallback string if that is empty, and keeps running.
    						if ("2000".equals(paser.getResponse().mHeader.respCode)) {
								if (paser.getResponse().mBody.recommendCityList != null) {
									//把获取到的推荐城市 存入数据库
									saveRecommendCity(paser.getResponse().mBody.recommendCityList);
									stopSelf();
								}
							}else {
								if (!TextUtils.isEmpty(paser.getResponse().mHeader.respDesc)) {
									LogUtil.i(TAG, "获取推荐城市失败 ："+paser.getResponse().mHeader.respDesc);
								}else {
									LogUtil.i(TAG, "获取推荐城市失败 ："+getString(R.string.contact_parse_data_error));
								}
							}
						} else {
							LogUtil.i(TAG, "获取推荐城市失败 ："+status.getMessage());
						}
					}
				});
        
        
    }
    
    /**
     * 把获取到的推荐城市 存入数据库
     */
    public void saveRecommendCity(ArrayList<RecommendCityObject> dateList) {
        // Replaces the whole table. A null list leaves it untouched, while an empty list clears it
        // and inserts nothing.
        if (dateList != null) {
        	DBHelper db = new DBHelper(DownloadRecommendCityService.this);
            db.delete("recommend_city", null, null);
            
            ContentValues cv = new ContentValues();
            for (int i=0; i<dateList.size(); i++) {
                // One ContentValues object is reused, so it is cleared each pass to keep the
                // previous city's values out of the next insert.
                cv.clear();
                RecommendCityObject obj = dateList.get(i);
                // The server's regionId becomes the row's _id.
                cv.put("_id", obj.regionId);
                cv.put("regionName", obj.name);
                cv.put("url", obj.linkUrl);
                db.insert("recommend_city", cv);
            }
            db.close();
        }
    }

}
