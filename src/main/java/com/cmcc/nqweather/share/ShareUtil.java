/*
 * Shows a three-column grid dialog of share targets and dispatches a tap by grid position to SMS,
 * WeChat chat, QQ, WeChat timeline, Weibo or a general share. showShareDialog stores userId,
 * builds a new dialog through initDialog, and then shows it. initDialog fills in defaults, a fixed
 * title and a forecast text read from the local weather database, and passes them to
 * ShareItemClickListener. For image shares to WeChat and QQ, the listener first uploads the image
 * through ShareUploadUtil and shares only in the upload's success callback. Each tap is logged as
 * an analytics event, and the dialog closes after any tap.
 */
package com.cmcc.nqweather.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.adapter.ShareDialogAdapter;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.util.DateUtil;
import com.cmcc.nqweather.util.SmsUtil;
import com.cmcc.nqweather.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

public class ShareUtil {

	/**
	 * Must be set before initDialog runs, because its value is copied into the click listener
	 * there.
	 */
	private String userId = null;
	
	/**
	 * Replaced by a new dialog on every showShareDialog call.
	 */
	private Dialog dialog = null;

	public ShareUtil() {
	}

	/**
	 * Returns false before the first showShareDialog call.
	 */
	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	public void showShareDialog(String userId, Activity activity, String title, String content, String imgPath, String iconPath) {
		// Logs one analytics event each time the dialog is opened.
		MobclickAgent.onEvent(activity, "share_pv");
		this.userId = userId;
		initDialog(activity, title, content, imgPath, iconPath);
		dialog.show();
	}


	private void initDialog(Activity activity, String title, String content, String imgPath, String iconPath) {
		// The dialog is created before the listener so that the listener holds, and later closes,
		// this same instance.
		dialog = new Dialog(activity, R.style.ShareDialog);
		GridView shareGv = new GridView(activity);
		shareGv.setBackgroundResource(R.drawable.bg_white_shape);
		shareGv.setNumColumns(3);
		shareGv.setHorizontalSpacing(10);
		shareGv.setSelector(R.color.transparent);
		shareGv.setPadding(0, 50, 0, 50);
		shareGv.setVerticalSpacing(50);
		// With no image path the share is text only, and the listener picks its text branches from
		// this flag.
		boolean onlyTxt = StringUtil.isEmpty(imgPath);
		shareGv.setAdapter(new ShareDialogAdapter(activity, onlyTxt));
		// A new ShareUploadUtil is made for each dialog, so its cache of uploaded URLs lasts only
		// as long as this dialog.
		shareGv.setOnItemClickListener(new ShareItemClickListener(dialog, activity, userId, 
				onlyTxt, 
				StringUtil.isNotEmpty(title) ? title:"和天气", 
				StringUtil.isNotEmpty(content) ? content:getShareTxt(activity), 
				imgPath, 
				iconPath,
				new ShareUploadUtil(activity)));
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.CENTER;
		dialog.onWindowAttributesChanged(params);
		dialog.setContentView(shareGv);
		dialog.setCanceledOnTouchOutside(true);
	}

	// 获取分享内容
	private String getShareTxt(Activity activity) {
		SharedPreferences mPrefer = activity.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
        StringBuffer shareText = new StringBuffer();
        DBHelper db = new DBHelper(activity);
        // As a side effect, the global current city is overwritten with the saved value, or with
        // an empty string when none is saved.
        Globals.sCurrentCity = mPrefer.getString("currentCity", "");
        // Three queries fetch the rows labelled today, tomorrow and the day after ("今天", "明天",
        // "后天") for the current city.
        Cursor c = db.query("weather", DBHelper.WEATHER_PROJECTION,
                "regionName=? and day=?",
                new String[]{Globals.sCurrentCity, "今天"},
                null);
        // A missing row simply leaves that day out, and only the first segment starts with the
        // city's display name; a low of 18 and a high of 25 give "18℃~25℃；".
        if (c.moveToFirst()) {
            String forcastDate = c.getString(c.getColumnIndex("forcastDate"));
            String date = DateUtil.formatTime(DateUtil.StrToDate(forcastDate), "MM月dd日");
            shareText.append(StringUtil.FormatTitle(Globals.sCurrentCityShowName) + "，" + date + "，" + c.getString(c.getColumnIndex("weather")) + "，"
                    + c.getString(c.getColumnIndex("lowTemp")) + "℃~" + c.getString(c.getColumnIndex("highTemp")) + "℃；");
        }
        c.close();
        c = db.query("weather", DBHelper.WEATHER_PROJECTION,
                "regionName=? and day=?",
                new String[]{Globals.sCurrentCity, "明天"},
                null);
        if (c.moveToFirst()) {
            String forcastDate = c.getString(c.getColumnIndex("forcastDate"));
            String date = DateUtil.formatTime(DateUtil.StrToDate(forcastDate), "MM月dd日");
            shareText.append(date + "，" + c.getString(c.getColumnIndex("weather")) + "，"
                    + c.getString(c.getColumnIndex("lowTemp")) + "℃~" + c.getString(c.getColumnIndex("highTemp")) + "℃；");
        }
        c.close();
        c = db.query("weather", DBHelper.WEATHER_PROJECTION,
                "regionName=? and day=?",
                new String[]{Globals.sCurrentCity, "后天"},
                null);
        // The last day ends with "。" instead of "；".
        if (c.moveToFirst()) {
            String forcastDate = c.getString(c.getColumnIndex("forcastDate"));
            String date = DateUtil.formatTime(DateUtil.StrToDate(forcastDate), "MM月dd日");
            shareText.append(date + "，" + c.getString(c.getColumnIndex("weather")) + "，"
                    + c.getString(c.getColumnIndex("lowTemp")) + "℃~" + c.getString(c.getColumnIndex("highTemp")) + "℃。");
        }

        c.close();
        db.close();

        // The share link is always appended, so with no rows found the text is the link alone.
        return shareText.toString() + activity.getString(R.string.sharelink);
	}
	
	/**
	 * 分享点击回调
	 */
	class ShareItemClickListener implements OnItemClickListener {

		private Dialog mDialog = null;
		private Activity mActivity = null;
		private boolean mOnlyTxt = false;
		private String mTitle = null;
		private String mContent = null;
		private String mImgPath = null;
		private String mIconPath = null;
		private String userid;
		private ShareUploadUtil mShareUpload = null;

		public ShareItemClickListener(Dialog dialog, Activity activity, String userId,
				boolean onlyTxt, 
				String title,
				String content,
				String imgpath, 
				String iconPath,
				ShareUploadUtil util) {
			mDialog = dialog;
			mActivity = activity;
			userid = userId;
			mOnlyTxt = onlyTxt;
			mTitle = title;
			mContent = content;
			mImgPath = imgpath;
			mShareUpload = util;
			mIconPath = iconPath;
		}

		/**
		 * The switch maps each grid position to a target; any other position only closes the
		 * dialog.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
			switch (position) {
			case 0:		//sms
				if (mOnlyTxt) {
					SmsUtil.sendSms(mContent, mActivity);
				}
				else {
					// Every image branch prefers the icon path to the image path when an icon is
					// given.
					SmsUtil.sendMMS(mActivity, mTitle, mContent, TextUtils.isEmpty(mIconPath) ? mImgPath:mIconPath);
				}
				MobclickAgent.onEvent(mActivity, "share_sms");
				break;
			case 1://wechat
				// The text branch is taken when there is no image or no uploader; the last
				// argument, false, picks a chat share, and true picks the timeline.
				if (mOnlyTxt || mShareUpload == null) {
					ShareToWechatUtil.shareToWechat(mActivity, mContent, false);
				}
				else {
					// The share runs later, in the upload's success callback, while the dialog
					// closes right away below; if the upload fails, nothing is shared and only a
					// toast appears.
					mShareUpload.uploadFile(userid, mImgPath, new ShareUploadUtil.ResponseListener() {
						@Override
						public void onSuccess(String backUrl) {
							// 分享到微信
							ShareToWechatUtil.shareToWechat(mActivity, mTitle, mContent, TextUtils.isEmpty(mIconPath) ? mImgPath:mIconPath, backUrl,false);
						}
					});
				}
				MobclickAgent.onEvent(mActivity, "share_wechat");
				break;
			case 2://qq
				if (mOnlyTxt || mShareUpload == null) {
					// Without an image, no picture is passed and the app download URL is used as
					// the link.
					ShareToQQUtil.shareToQQ(mActivity, mTitle, mContent, null, AppConstants.APP_DOWNLOAD_URL);
				}
				else {
					mShareUpload.uploadFile(userid, mImgPath, new ShareUploadUtil.ResponseListener() {
						@Override
						public void onSuccess(String backUrl) {
							// qq分享
							// 带图片
							ShareToQQUtil.shareToQQ(mActivity, mTitle, mContent,TextUtils.isEmpty(mIconPath) ? mImgPath:mIconPath, backUrl);
						}
					});
				}
				MobclickAgent.onEvent(mActivity, "share_qq");
				break;
			case 3://timeline
				if (mOnlyTxt || mShareUpload == null) {
					ShareToWechatUtil.shareToWechat(mActivity, mContent, true);
				}
				else {
					mShareUpload.uploadFile(userid, mImgPath, new ShareUploadUtil.ResponseListener() {
						@Override
						public void onSuccess(String backUrl) {
							//分享朋友圈
							ShareToWechatUtil.shareToWechat(mActivity, mTitle, mContent, TextUtils.isEmpty(mIconPath) ? mImgPath:mIconPath, backUrl,true);
						}
					});
				}
				MobclickAgent.onEvent(mActivity, "share_friend_circle");
				break;
			case 4://weibo
				// Weibo never uploads: it shares the local file and shows a toast itself when no
				// client is found.
				ShareToWeiboUtil.shareToWeibo(mActivity, mTitle, mContent, TextUtils.isEmpty(mIconPath) ? mImgPath:mIconPath);
				MobclickAgent.onEvent(mActivity, "share_weibo");
				break;
			case 5://others
				ShareToAllUtil.shareToAll(mActivity, mTitle, mContent, TextUtils.isEmpty(mIconPath) ? mImgPath:mIconPath, true);
				MobclickAgent.onEvent(mActivity, "share_more");
				break;
			default:
				break;
			}
			// Runs after every tap, including unmatched positions.
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}

	}

}
