/*
 * Shows a saved weather screenshot with a three-day forecast text and lets the user send both to
 * other apps. onCreate reads the nowTime extra. initView loads the screenshot path stored in the
 * "nqweather" preferences under "currentTimeScreenShot" plus that time, and builds the forecast
 * text from the weather table. showShareDialog then opens the ShareSDKUtil panel. That panel's
 * "more" callback opens a grid of ACTION_SEND image handlers, excluding packages whose name
 * contains bluetooth; the grid adapter and the click handler both index this list (resInfo) by
 * position. finish recycles ShareSDKUtil's shared bitmap and clears its temp directory.
 */
package com.cmcc.nqweather;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.share.ShareUploadUtil;
import com.cmcc.nqweather.util.DateUtil;
import com.cmcc.nqweather.util.MyToast;
import com.cmcc.nqweather.util.ShareSDKUtil;
import com.cmcc.nqweather.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends BaseActivity {

	/**
	 * Package names tested in showDialog's item handler to choose between sending the image and
	 * sending text only, and to pick the text suffix.
	 */
	private static final String MMS_PACKAGENAME = "com.android.mms";
	private static final String QQ_PACKAGENAME = "com.tencent.mobileqq";
	private static final String WEIXIN_PACKAGENAME = "com.tencent.mm";
	private static final String SINA_PACKAGENAME = "com.sina.weibo";
	private Button mBtnShare;
	private TextView mTvShareText;
	private String mImagePath;
	private ImageView mIvPic;
	private ImageButton mIbtnBack;
	private ImageButton mIbtnReflash;
	private TextView mTvCityName;
	private Activity mContext;
	private Uri mImageUri;
	/**
	 * Share targets collected by showShareDialog and rebuilt on each call; a grid position maps
	 * directly to an index here.
	 */
	private List<ResolveInfo> resInfo;
	private AlertDialog mAlertDialog;
	/**
	 * Forecast text from getShareText, shown under the preview and reused as the shared message.
	 */
	private String mWeather;
	private SharedPreferences mPrefer;
	private String mNowTime;
	private ShareUploadUtil mShareUpload;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mShareUpload = new ShareUploadUtil(this);
		setContentView(R.layout.shareactivity);
		mPrefer = mContext.getSharedPreferences("nqweather",
				Context.MODE_PRIVATE);
		// When nowTime is present, both initView and showShareDialog overwrite mImagePath with the
		// path read from preferences.
		mImagePath = getIntent().getStringExtra("imagePath");
		mNowTime = getIntent().getStringExtra("nowTime");
		// initView must run before showShareDialog, because it sets mImageUri and mWeather, which
		// the share panel reads.
		initView();

		showShareDialog();
	}

	public void showShareDialog() {
		MobclickAgent.onEvent(this, "share_pv");

		// The path is read again from preferences on every call, so a missing or empty entry stops
		// here with a toast before mImageUri is used.
		if (mNowTime != null) {
			mImagePath = mPrefer.getString("currentTimeScreenShot"
					+ mNowTime, "");
			if (mImagePath == null || mImagePath.equals("")) {
				MyToast.showToast(mContext, "获取截图失败");
				return;
			}
		} else {
			MyToast.showToast(mContext, "获取截图失败");
			return;
		}
		Intent it = new Intent(Intent.ACTION_SEND);

		it.setType("image/jpeg");
		// Asks the package manager for every activity that accepts an image/jpeg send intent, then
		// drops entries whose package name contains bluetooth.
		List<ResolveInfo> tempList = mContext.getPackageManager()
				.queryIntentActivities(it, 0);
		resInfo = new ArrayList<ResolveInfo>();
		for (ResolveInfo each : tempList) {
			ActivityInfo activityInfo = each.activityInfo;
			if (activityInfo.packageName.contains("bluetooth")) {
				continue;
			}
			resInfo.add(each);
		}

		// The text template ends with %s, which ShareSDKUtil fills in; choosing "more" in that
		// panel opens the app grid built from resInfo.
		ShareSDKUtil.showShareDialog(this, "和天气", mWeather + " %s",
				mImageUri.getPath(), new ShareSDKUtil.onMoreClickListener() {

					@Override
					public void onClick(Context context) {
						showDialog(context);
					}
				}, mShareUpload);
	}

	public void initView() {
		mIbtnBack = (ImageButton) findViewById(R.id.ibtnAddCity_secondtitle);
		mIbtnReflash = (ImageButton) findViewById(R.id.ibtnRefresh_secondtitle);
		mTvCityName = (TextView) findViewById(R.id.tvTitle_secondtitle);
		mIvPic = (ImageView) findViewById(R.id.iv_shareactivity);
		mBtnShare = (Button) findViewById(R.id.btnShare_shareactivity);
		mTvShareText = (TextView) findViewById(R.id.tvShareText_shareactivity);
		// 关闭刷新
		mIbtnReflash.setVisibility(View.INVISIBLE);
		mTvCityName.setText(R.string.sharephototitle);
		mIbtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mBtnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showShareDialog();
			}
		});

		// Same key as in showShareDialog: for nowTime "X" the path is stored under
		// currentTimeScreenShotX. Only a non-empty path yields mImageUri and the preview.
		if (mNowTime != null) {
			mImagePath = mPrefer.getString("currentTimeScreenShot"
					+ mNowTime, "");
			if (mImagePath != null && !mImagePath.equals("")) {
				mImageUri = Uri.fromFile(new File(mImagePath));
				mIvPic.setImageURI(mImageUri);
			} else {
				MyToast.showToast(mContext, "获取截图失败");
			}
		} else {
			MyToast.showToast(mContext, "获取截图失败");
		}

		mWeather = getShareText();
		if (mWeather != null) {
			mTvShareText.setText(mWeather);
		}

	}

	/**
	 * Builds the share text from up to three weather rows for the current city, queried in order
	 * for day 今天, 明天 and 后天. The first row also adds the display city name. Each row adds its date
	 * as MM月dd日, the weather and low~high temperature, joined by full-width commas. Each row ends
	 * with ；, except the last, which ends with 。. A missing row is skipped. For example, a today
	 * row with low 3 and high 10 contributes "…，3℃~10℃；". The sharelink string is always appended.
	 */
	private String getShareText() {
		StringBuffer shareText = new StringBuffer();
		DBHelper db = new DBHelper(mContext);
		// As a side effect this refreshes the global current city from preferences. The city name
		// in the text comes from Globals.sCurrentCityShowName, which this method does not set.
		Globals.sCurrentCity = mPrefer.getString("currentCity", "");

		Cursor c = db.query("weather", DBHelper.WEATHER_PROJECTION,
				"regionName=? and day=?", new String[] { Globals.sCurrentCity,
						"今天" }, null);
		if (c.moveToFirst()) {
			String forcastDate = c.getString(c
					.getColumnIndex("forcastDate"));
			String date = DateUtil.formatTime(DateUtil.StrToDate(forcastDate),
					"MM月dd日");
			shareText.append(StringUtil
					.FormatTitle(Globals.sCurrentCityShowName)
					+ "，"
					+ date
					+ "，"
					+ c.getString(c.getColumnIndex("weather"))
					+ "，"
					+ c.getString(c.getColumnIndex("lowTemp"))
					+ "℃~"
					+ c.getString(c.getColumnIndex("highTemp"))
					+ "℃；");
		}
		// Each cursor is closed before the variable is reused for the next day's query.
		c.close();
		c = db.query("weather", DBHelper.WEATHER_PROJECTION,
				"regionName=? and day=?", new String[] { Globals.sCurrentCity,
						"明天" }, null);
		if (c.moveToFirst()) {
			String forcastDate = c.getString(c
					.getColumnIndex("forcastDate"));
			String date = DateUtil.formatTime(DateUtil.StrToDate(forcastDate),
					"MM月dd日");
			shareText.append(date
					+ "，"
					+ c.getString(c.getColumnIndex("weather"))
					+ "，"
					+ c.getString(c.getColumnIndex("lowTemp"))
					+ "℃~"
					+ c.getString(c.getColumnIndex("highTemp"))
					+ "℃；");
		}
		c.close();
		c = db.query("weather", DBHelper.WEATHER_PROJECTION,
				"regionName=? and day=?", new String[] { Globals.sCurrentCity,
						"后天" }, null);
		if (c.moveToFirst()) {
			String forcastDate = c.getString(c
					.getColumnIndex("forcastDate"));
			String date = DateUtil.formatTime(DateUtil.StrToDate(forcastDate),
					"MM月dd日");
			shareText.append(date
					+ "，"
					+ c.getString(c.getColumnIndex("weather"))
					+ "，"
					+ c.getString(c.getColumnIndex("lowTemp"))
					+ "℃~"
					+ c.getString(c.getColumnIndex("highTemp"))
					+ "℃。");
		}

		c.close();
		db.close();

		return shareText.toString() + getString(R.string.sharelink);
	}

	/**
	 * 显示可分享的应用列表
	 * 
	 * @param mContext
	 */
	@SuppressLint("ResourceAsColor")
	private void showDialog(Context mContext) {
		// The dialog is built once and then reused, so later calls only show it again. The grid
		// reads resInfo through the adapter.
		if (null == mAlertDialog) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			GridView listView = new GridView(mContext);
			listView.setBackgroundColor(Color
					.parseColor(getString(R.color.white)));
			listView.setNumColumns(4);
			listView.setHorizontalSpacing(10);
			listView.setSelector(R.color.transparent);
			GridAdapter updateFrequencyAdapter = new GridAdapter();
			listView.setAdapter(updateFrequencyAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					mAlertDialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_SEND);
					// Lets the receiving app read the image URI.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.putExtra(Intent.EXTRA_SUBJECT,
							getString(R.string.share_subject));
					// position indexes resInfo, the same list the adapter draws from. The explicit
					// component sends the intent straight to that app instead of through a
					// chooser.
					ActivityInfo ai = resInfo.get(position).activityInfo;
					ComponentName comp = new ComponentName(ai.packageName,
							ai.name);
					intent.setComponent(comp);
					if (intent != null) {

						// For these three packages, only the component with the timeline class
						// name gets the screenshot; their other components get text only. Every
						// other app gets the image as EXTRA_STREAM.
						if (ai.packageName.equals(WEIXIN_PACKAGENAME)
								|| ai.packageName.equals(QQ_PACKAGENAME)
								|| ai.packageName.equals(MMS_PACKAGENAME)) {
							if (!TextUtils.isEmpty(ai.name)
									&& ai.name
											.equals("com.tencent.mm.ui.tools.ShareToTimeLineUI")) {
								intent.putExtra(Intent.EXTRA_STREAM, mImageUri);
								intent.setType("image/jpeg");
							} else {
								intent.setType("text/plain");
							}
						} else {
							intent.putExtra(Intent.EXTRA_STREAM, mImageUri);
							intent.setType("image/jpeg");
						}

						// The text is added for every target. The SINA package gets an account
						// mention appended; all others get a trailing space.
						if (mWeather != null) {
							if (ai.packageName.equals(SINA_PACKAGENAME)) {
								intent.putExtra(Intent.EXTRA_TEXT, mWeather
										+ " @example_account");
							} else {
								intent.putExtra(Intent.EXTRA_TEXT, mWeather
										+ " ");
							}
						}
						startActivity(intent);
					}
				}
			});

			builder.setView(listView);
			builder.setTitle("分享到");
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			mAlertDialog = builder.create();
		}
		mAlertDialog.show();
	}

	/**
	 * Grid adapter over resInfo, with one cell per share target showing its icon and label.
	 */
	public class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return resInfo.size();
		}

		@Override
		public Object getItem(int position) {
			return resInfo.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A recycled cell reuses the Holder stored in its tag, so findViewById runs only when
			// a cell is first inflated.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.share_item, null);
				holder.logo = (ImageView) convertView
						.findViewById(R.id.ivIcom_share_item);
				holder.title = (TextView) convertView
						.findViewById(R.id.tvTitle_share_item);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			ActivityInfo ai = resInfo.get(position).activityInfo;
			holder.logo.setImageDrawable(ai.loadIcon(mContext
					.getPackageManager()));
			holder.title.setText(ai.loadLabel(getPackageManager()));
			return convertView;
		}

		class Holder {
			ImageView logo;
			TextView title;
		}

	}

	/**
	 * Recycles ShareSDKUtil's static bitmap if it is not already recycled, then nulls it so later
	 * users never touch a recycled bitmap. When a temp file path is set, it deletes every file in
	 * that file's parent directory, not only the temp file. The exit animation is set after
	 * super.finish().
	 */
	@Override
	public void finish() {
		super.finish();
		if (null != ShareSDKUtil.mBitmap && !ShareSDKUtil.mBitmap.isRecycled()) {
			ShareSDKUtil.mBitmap.recycle();
			ShareSDKUtil.mBitmap = null;
		}

		if (null != ShareSDKUtil.mTempFilePath) {

			File temp = new File(ShareSDKUtil.mTempFilePath);
			if (null != temp) {

				for (File file : temp.getParentFile().listFiles()) {
					file.delete();
				}
			}
		}
		overridePendingTransition(R.anim.activity_exit_alpha_anim,
				R.anim.activity_exit_trans_anim);
	}
}
