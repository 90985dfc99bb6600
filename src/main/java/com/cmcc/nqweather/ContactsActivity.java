/*
 * Lets the user pick phone contacts to save as "weather_care" rows for the city in
 * Globals.sCurrentCity. onCreate shows a wait dialog, loads the rows already saved for that city
 * into a pre-checked chosen list, and only then builds the contact list, because that step checks
 * beans against the saved phone ids. The contact list comes from a copy cached on the application,
 * or else from an asynchronous Phone provider query whose result is filtered, cached and bound to
 * a ContactListAdapter together with the alphabetic bar. Confirming replaces the city's saved rows
 * with the adapter's chosen list.
 */
package com.cmcc.nqweather;

import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.nqweather.contacts.ContactBean;
import com.cmcc.nqweather.contacts.ContactListAdapter;
import com.cmcc.nqweather.contacts.QuickAlphabeticBar;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.StringUtil;
import com.cmcc.nqweather.util.ToastUtil;
import com.cmcc.nqweather.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class ContactsActivity extends BaseActivity implements OnClickListener {
	private QuickAlphabeticBar alphabeticBar;
	private ListView mListView;
	private AsyncQueryHandler asyncQueryHandler; // 异步查询数据库类对象
	private List<ContactBean> mContactsList;
	/**
	 * Chosen contacts shared with the adapter; it starts with the beans rebuilt from saved rows
	 * and is passed in whenever an adapter is created.
	 */
	private List<ContactBean> mChooseContactsList = null;
	private ContactListAdapter mAdapter = null;
	private CustomDialog mDialog;
	private TextView mChooseTv;
	private DBHelper dbHelper = null;
	/**
	 * Phone row ids (Phone._ID values) of contacts already saved for the current city, used to
	 * decide which list entries start checked.
	 */
	private List<String> mAddedPhoneIdList = null;
	/**
	 * The user's own number from the "UserPhone" extra; it is dropped from the list so the user
	 * cannot choose themselves.
	 */
	private String mUserPhone = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUserPhone = getIntent().getStringExtra("UserPhone");
		setContentView(R.layout.contacts_layout);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.confirm_btn).setOnClickListener(this);
		alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
		mChooseTv = (TextView) findViewById(R.id.choose_number_tv);
		mListView = (ListView) findViewById(R.id.contacts_lv);
		mDialog = new CustomDialog(this);
		mDialog.setMessage("请稍候...");
		mDialog.setCancelable(true);
		mDialog.show();
		mChooseContactsList = new ArrayList<ContactBean>();
		dbHelper = new DBHelper(this);
		// Must run before initAsyncQuery, which reads mAddedPhoneIdList to set each bean's checked
		// flag.
		queryAddedContacts();
		initAsyncQuery();
	}

	/** 查询已经关怀的联系人 */
	private void queryAddedContacts() {
		// Rebuilt on every call, so the list is empty rather than null when the city has no saved
		// rows.
		mAddedPhoneIdList = new ArrayList<String>();
		Cursor cursor = dbHelper.query(
				"weather_care",
				DBHelper.WEATHER_CARE_PROJECTION,
				"region=?",
				new String[] { Globals.sCurrentCity }, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				String phoneId = cursor.getString(cursor
						.getColumnIndex("phoneId"));
				String contactId = cursor.getString(cursor
						.getColumnIndex("contactId"));
				String displayName = cursor.getString(cursor
						.getColumnIndex("displayName"));
				String photoId = cursor.getString(cursor
						.getColumnIndex("photoID"));
				String phoneNum = cursor
						.getString(cursor
								.getColumnIndex("phoneNumber"));

				ContactBean bean = new ContactBean();
				// The stored contactId and photoID strings are parsed back into numbers for the
				// bean.
				bean.setContactId(Integer.valueOf(contactId));
				bean.setDisplayName(displayName);
				bean.setPhoneId(phoneId);
				bean.setPhoneNum(phoneNum);
				bean.setPhotoId(Long.parseLong(photoId));
				// Saved contacts start checked because they are already chosen.
				bean.setChecked(true);
				mChooseContactsList.add(bean);
				mAddedPhoneIdList.add(phoneId);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		// The "已选择N人" label is only updated when at least one contact was saved; otherwise the
		// layout's text stays.
		if (mAddedPhoneIdList.size() > 0) {
			mChooseTv.setText("已选择" + mAddedPhoneIdList.size() + "人");
		}
	}

	private void initAsyncQuery() {
		// A non-null cached list skips the provider query entirely, and the dialog is dismissed
		// here instead of in onQueryComplete.
		mContactsList = ((BaseApplication) getApplication()).getContactsList();
		if (mContactsList != null) {
			for (int i = 0; i < mContactsList.size(); i++) {
				ContactBean mBean = mContactsList.get(i);
				if (mBean.getPhoneNum().equals(mUserPhone)) {
					mContactsList.remove(i);
					// stay on the same index so the shifted element is not skipped
					i--;
				} else {
					// Checked flags are reset from the saved ids on every entry, so a cached bean
					// never keeps a state that disagrees with the stored rows.
					if (mAddedPhoneIdList.contains(mBean.getPhoneId())) {
						mBean.setChecked(true);
					} else {
						mBean.setChecked(false);
					}
				}
			}
			mAdapter = new ContactListAdapter(this, mContactsList,
					alphabeticBar, mChooseTv, mChooseContactsList);
			mListView.setAdapter(mAdapter);
			alphabeticBar.init(this);
			alphabeticBar.setListView(mListView);
			alphabeticBar.setHeight(alphabeticBar.getHeight());
			mListView.setVisibility(View.VISIBLE);
			alphabeticBar.setVisibility(View.VISIBLE);
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			return;
		}
		// Runs only when nothing is cached; the results arrive in
		// MyAsyncQueryHandler.onQueryComplete.
		asyncQueryHandler = new MyAsyncQueryHandler(getContentResolver());
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] projection = { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER,
				Phone.SORT_KEY_PRIMARY, Phone.CONTACT_ID, Phone.PHOTO_ID,
				ContactsContract.Contacts.Entity.LOOKUP_KEY };
		// Rows come back ordered by sort key, which the alphabetic bar and the adapter receive in
		// that order.
		String sortOrder = "sort_key COLLATE LOCALIZED asc";
		asyncQueryHandler
				.startQuery(0, null, uri, projection, null, null, sortOrder);// 查询
	}

	class MyAsyncQueryHandler extends AsyncQueryHandler {
		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);
			// An empty or null cursor builds no list and no adapter, but the dialog is still
			// dismissed and the cursor closed below.
			if (cursor != null && cursor.getCount() > 0) {
				mContactsList = new ArrayList<ContactBean>();
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String id = cursor.getString(0);
					String name = cursor.getString(1);
					// Dashes and spaces are removed before matching, e.g. "+86 138-1234-5678"
					// becomes "+8613812345678", and the +86 strip below then gives "13812345678".
					String number = cursor.getString(2).replaceAll("-", "")
							.replaceAll(" ", "");
					if (number.startsWith("+86")) {
						number = number.substring(3);
					}
					// Numbers not matching the mobile (13x/15x/18x plus 8 digits) or landline
					// patterns are skipped, so such contacts never appear in the list.
					if (!StringUtil.regExpVerify(
							number,
							"^(((13[0-9])|(15[0-9])|(18[0-9]))\\d{8})|(0\\d{2}-?\\d{8})|(0\\d{3}-?\\d{7})$")) {
						continue;
					}
					// The user's own number is skipped here, just as the cached branch removes it.
					if (StringUtil.isNotEmpty(mUserPhone) && mUserPhone.equals(number)) {
						continue;
					}
					String sortKey = cursor.getString(3);
					int contactId = cursor.getInt(4);
					Long photoId = cursor.getLong(5);
					String lookUpKey = cursor.getString(6);
					ContactBean mBean = new ContactBean();
					mBean.setPhoneId(id);
					mBean.setDisplayName(name);
					mBean.setPhoneNum(number);
					mBean.setContactId(contactId);
					mBean.setSortKey(sortKey);
					mBean.setPhotoId(photoId);
					mBean.setLookUpKey(lookUpKey);
					LogUtil.e(TAG, "onQueryComplete()--> id=" + id
							+ "; bean=" + mBean.toString());
					// A saved contact's bean from the database is replaced in the chosen list by
					// this provider bean, so both lists hold the same object for that phone id.
					if (mAddedPhoneIdList != null && mAddedPhoneIdList.contains(id)) {
						mBean.setChecked(true);
						for (int j = 0; j < mChooseContactsList.size(); j++) {
							if (id.equals(mChooseContactsList.get(j).getPhoneId())) {
								mChooseContactsList.set(j, mBean);
							}
						}
					}
					mContactsList.add(mBean);
				}
				((BaseApplication) getApplication())
						.setContactsList(mContactsList);
				// The filtered list is stored on the application first, so the next visit takes
				// the cached branch of initAsyncQuery.
				initAdapter();
			}
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			if (cursor != null) {
				cursor.close();
			}
		}

		private void initAdapter() {
			// When filtering removed every row, no adapter is set and a failure toast is shown.
			if (mContactsList.size() > 0) {
				mAdapter = new ContactListAdapter(ContactsActivity.this,
						mContactsList, alphabeticBar, mChooseTv,
						mChooseContactsList);
				mListView.setAdapter(mAdapter);
				alphabeticBar.init(ContactsActivity.this);
				alphabeticBar.setListView(mListView);
				alphabeticBar
						.setHeight(alphabeticBar.getHeight());
				mListView.setVisibility(View.VISIBLE);
				alphabeticBar.setVisibility(View.VISIBLE);
			} else {
				ToastUtil.show(mContext, "获取联系人失败");
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			// Back also reports RESULT_OK but saves nothing.
			this.setResult(RESULT_OK);
			finish();
		} else if (v.getId() == R.id.confirm_btn) {
			saveCareContacts();
		}
	}

	private void saveCareContacts() {
		// All rows for the city are deleted first, so after the inserts the table matches the
		// chosen list exactly; unchecked contacts disappear. When no adapter was built, nothing is
		// inserted and the city is left with no rows.
		dbHelper.delete("weather_care",
				"region=?",
				new String[] { Globals.sCurrentCity });
		if (mAdapter != null) {
			List<ContactBean> mChooseList = mAdapter.getChooseContactsList();
			if (mChooseList != null && mChooseList.size() > 0) {
				for (int i = 0; i < mChooseList.size(); i++) {
					ContactBean bean = mChooseList.get(i);
					ContentValues values = new ContentValues();
					values.put("displayName",
							bean.getDisplayName());
					values.put("phoneNumber",
							bean.getPhoneNum());
					values.put("photoID",
							bean.getPhotoId());
					values.put("contactId",
							bean.getContactId());
					values.put("region",
							Globals.sCurrentCity);
					values.put("phoneId",
							bean.getPhoneId());
					dbHelper.insert(
							"weather_care",
							values);
					LogUtil.e(TAG, "saveCareContacts()--> i=" + i + "; bean="
							+ bean.toString());
				}
			}
		}
		setResult(RESULT_OK);
		finish();
	}

	private void saveContactsDialog() {
		final Dialog mDialog = new Dialog(this, R.style.CustomDialog);
		mDialog.setContentView(R.layout.delete_contact_dialog_layout);
		TextView contentTv = (TextView) mDialog
				.findViewById(R.id.dialog_content_tv);
		contentTv.setText("是否添加已选择联系人作为关怀对象？");
		mDialog.findViewById(R.id.cancel_tv).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialog.dismiss();
						ContactsActivity.this.finish();
					}
				});
		mDialog.findViewById(R.id.confirm_tv).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialog.dismiss();
						saveCareContacts();
					}
				});
		mDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dbHelper != null)
			dbHelper.close();
		// The saved-id list is cleared and released once the screen is destroyed.
		if (mAddedPhoneIdList != null) {
			mAddedPhoneIdList.clear();
			mAddedPhoneIdList = null;
		}
	}
}
