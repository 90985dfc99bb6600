/*
 * Runs the app's share flow. It screenshots a view to a JPEG and builds forecast text from the
 * local weather database, then opens a bottom dialog of six targets: messaging, WeChat chat, QQ,
 * WeChat Moments, Sina Weibo and "more". The messaging and Weibo targets send an explicit
 * ACTION_SEND intent with a rescaled copy of the image. The WeChat and QQ targets first upload the
 * image through ShareUploadUtil, then share a link built from the returned path through the
 * Tencent SDKs. "More" opens a second chooser listing every image-accepting app except Bluetooth
 * ones. The static mBitmap and mTempFilePath are shared by all paths, and each share overwrites
 * them.
 */
package com.cmcc.nqweather.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.ShareActivity;
import com.cmcc.nqweather.adapter.GridShareAdapter;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.share.ShareUploadUtil;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShareSDKUtil {

	/**
	 * Base share URL; the path returned by an upload is appended to it directly, with no separator
	 * added.
	 */
	private final static String mHostUrl = AppConstants.SHARE_URL;

	/**
	 * Last bitmap decoded and scaled by any share path; getBitmapBytes recycles it and sets it to
	 * null while shrinking thumbnails.
	 */
	public static Bitmap mBitmap = null;
	/**
	 * Path of the most recent temporary JPEG written for the messaging, Weibo or QQ share.
	 */
	public static String mTempFilePath = null;
	public static final String mSend_Msg_Success = "send msg success";
	public static final int mRequest_Contact_Flag = 1;
	/**
	 * Starting edge length in pixels for the WeChat thumbnail; getBitmapBytes lowers it in steps
	 * of 5.
	 */
	private final static int THUMB_SIZE = 150;

	/**
	 * Called for the "more" item, and also when no messaging app is found for the messaging item.
	 */
	public interface onMoreClickListener {
		public void onClick(Context context);
	}

	/**
	 * content is used as a format string: Weibo fills its %s with an account mention and the other
	 * targets fill it with an empty string. If shareUpload is null, the WeChat and QQ items only
	 * close the dialog.
	 */
	public static void showShareDialog(final Activity context, final String title, final String content,
			final String filePath, final onMoreClickListener listener, final ShareUploadUtil shareUpload) {

		final Dialog dlg = new Dialog(context, R.style.ShareDialog);
		GridView listView = new GridView(context);
		listView.setBackgroundColor(Color.parseColor(context.getString(R.color.white)));
		// Three columns hold ShareAdapter's six items in two rows.
		listView.setNumColumns(3);
		listView.setHorizontalSpacing(10);
		listView.setSelector(R.color.transparent);
		listView.setAdapter(new ShareAdapter(context));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {

				// Positions follow the order of ShareAdapter.data: 0 messaging, 1 WeChat, 2 QQ, 3
				// Moments, 4 Weibo, 5 more. Reordering that array means changing these branches
				// too.
				if (position == 5) {
					if (listener != null) {
						listener.onClick(context);
					}
				} else if (position == 4) {// 新浪微博

					Intent it = new Intent(Intent.ACTION_SEND);
					// Querying with an image type limits the candidates to apps that accept an
					// attached image.
					it.setType("image/jpeg");// 包含文件 注意此处
					PackageManager manager = context.getPackageManager();
					List<ResolveInfo> tempList = manager.queryIntentActivities(it, 0);
					ArrayList<ResolveInfo> resolvesInfo = new ArrayList<ResolveInfo>();
					for (ResolveInfo each : tempList) {
						ActivityInfo activityInfo = each.activityInfo;
						// Matches on a package-name substring, and the break keeps only the first
						// match.
						if (activityInfo.packageName.contains("com.sina.weibo")) {
							resolvesInfo.add(each);
							break;
						}
					}
					if (!resolvesInfo.isEmpty()) {
						mBitmap = BitmapFactory.decodeFile(filePath);
						// Scales the image through ImageUtil with bounds of 480 by 800 before
						// re-encoding it, so the attached copy is smaller than the source
						// screenshot.
						mBitmap = ImageUtil.zoomImg(mBitmap, 480, 800);
						// Puts the temporary folder next to the source image, under shareTemp.
						File newFile = new File(new File(filePath).getParent(), "/shareTemp/");
						if (!newFile.exists()) {
							newFile.mkdirs();
						}
						// The timestamp gives each share its own file name; this method does not
						// delete earlier files.
						File newFile1 = new File(newFile, "temp_share_message" + System.currentTimeMillis() + ".jpg");
						mTempFilePath = newFile1.getPath();
						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(newFile1);
							// If the file cannot be opened, the error is only printed and the
							// intent below is still sent with this file's URI.
							ShareSDKUtil.mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						} finally {
							if (fos != null) {
								try {
									fos.close();
								} catch (IOException e2) {
									e2.printStackTrace();
								}
							}
						}
						ResolveInfo info = resolvesInfo.get(0);

						Intent intent = new Intent(Intent.ACTION_SEND);
						// Lets the receiving app read the file URI passed in EXTRA_STREAM.
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(newFile1));
						intent.putExtra(Intent.EXTRA_SUBJECT, title);
						// Empty content becomes a single space; otherwise the format's %s is
						// replaced with the account mention.
						intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(content) ? " " : String.format(content, "@SampleAccount"));
						// The explicit class sends the share straight to the matched Weibo
						// activity, with no system chooser.
						intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
						intent.setType("image/*");
						context.startActivity(intent);
					} else {
						// Toast says the Weibo client is not installed.
						Toast.makeText(context, "新浪微博客户端未安装", Toast.LENGTH_SHORT).show();
					}
				} else if (position == 3) {// 朋友圈
					if (shareUpload != null) {
						// Upload comes first; sharing starts only inside onSuccess, using the path
						// the upload returns.
						shareUpload.uploadFile(null, filePath, new ShareUploadUtil.ResponseListener() {
							@Override
							public void onSuccess(String backUrl) {
								// true selects the WeChat Moments (timeline) scene.
								shareWeiXinSDK(context, title, String.format(content, ""), filePath, backUrl, true);
							}
						});
					}
				} else if (position == 2) {// QQ好友
					if (shareUpload != null) {
						shareUpload.uploadFile(null, filePath, new ShareUploadUtil.ResponseListener() {
							@Override
							public void onSuccess(String backUrl) {
								shareQQSDK(context, title, String.format(content, ""), filePath, backUrl);
							}
						});
					}
				} else if (position == 1) {// 微信好友
					if (shareUpload != null) {
						shareUpload.uploadFile(null, filePath, new ShareUploadUtil.ResponseListener() {
							@Override
							public void onSuccess(String backUrl) {
								shareWeiXinSDK(context, title, String.format(content, ""), filePath, backUrl, false);
							}
						});
					}

				} else {
					// Position 0, messaging: collects every package whose name contains "mms" or
					// "huawei.message", with no break, and uses the first one in query order.
					Intent it = new Intent(Intent.ACTION_SEND);
					it.setType("image/jpeg");// 包含文件 注意此处
					PackageManager manager = context.getPackageManager();
					List<ResolveInfo> tempList = manager.queryIntentActivities(it, 0);
					ArrayList<ResolveInfo> resolvesInfo = new ArrayList<ResolveInfo>();
					for (ResolveInfo each : tempList) {
						ActivityInfo activityInfo = each.activityInfo;
						if (activityInfo.packageName.contains("mms") || activityInfo.packageName.contains("huawei.message")) {
							resolvesInfo.add(each);
						}
					}
					if (!resolvesInfo.isEmpty()) {
						mBitmap = BitmapFactory.decodeFile(filePath);
						mBitmap = ImageUtil.zoomImg(mBitmap, 480, 800);
						File newFile = new File(new File(filePath).getParent(), "/shareTemp/");
						if (!newFile.exists()) {
							newFile.mkdirs();
						}
						File newFile1 = new File(newFile, "temp_share_message" + System.currentTimeMillis() + ".jpg");
						mTempFilePath = newFile1.getPath();
						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(newFile1);
							ShareSDKUtil.mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						} finally {
							if (fos != null) {
								try {
									fos.close();
								} catch (IOException e2) {
									e2.printStackTrace();
								}
							}
						}
						ResolveInfo info = resolvesInfo.get(0);

						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(newFile1));
						// Sets "subject" and "sms_body" for messaging apps as well as the standard
						// EXTRA_TEXT, so the text arrives whichever key the app reads.
						intent.putExtra("subject", title);
						intent.putExtra("sms_body", String.format(content, ""));
						intent.putExtra(Intent.EXTRA_TEXT, String.format(content, ""));
						intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
						intent.setType("image/*");
						context.startActivity(intent);
					} else {
						// With no messaging app installed, this falls back to the same listener as
						// the "more" item.
						if (listener != null) {
							listener.onClick(context);
						}
					}
				}

				// Runs after every branch, so for WeChat and QQ the dialog closes while the upload
				// is still in progress.
				dlg.dismiss();
			}
		});

		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		// Anchors the dialog at the bottom of the screen.
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);

		dlg.setContentView(listView);
		// Tapping outside the dialog closes it without sharing.
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();

	}

	public static void shareMMS(Activity context, String dest, String content, String filePath) {
	}

	/**
	 * Reads a contact picker result: it queries the picked contact, checks HAS_PHONE_NUMBER, then
	 * scans all of that contact's phone rows. It returns the last number whose type is mobile, or
	 * "" when there is none. For example, home 123 plus mobile 456 gives "456", and two mobile
	 * numbers give the later one in cursor order.
	 */
	public static String getContactPhone(Intent data, Activity context) {
		String phoneResult = "";
		Cursor cursor = null;
		Uri contactData = data.getData();
		cursor = context.getContentResolver().query(contactData, null, null, null, null);
		cursor.moveToFirst();
		int phoneColumn = cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER);
		int phoneNum = cursor.getInt(phoneColumn);

		if (phoneNum > 0) {

			int idColumn = cursor.getColumnIndex(Contacts._ID);
			String contactId = cursor.getString(idColumn);

			Cursor phones = null;
			phones = context.getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);

			if (phones.moveToFirst()) {
				while (!phones.isAfterLast()) {
					int index = phones.getColumnIndex(Phone.NUMBER);
					int typeindex = phones.getColumnIndex(Phone.TYPE);
					int phone_type = phones.getInt(typeindex);
					String phoneNumber = phones.getString(index);
					// Only mobile-type rows update the result, and the loop does not stop there,
					// so a later mobile number replaces an earlier one.
					switch (phone_type) {
					case Phone.TYPE_MOBILE:
						phoneResult = phoneNumber;
						break;
					default:
						break;
					}
					phones.moveToNext();
				}
				// When the contact had phone rows, both cursors are closed here and the method
				// returns early; otherwise it falls through to the closes below.
				if (!phones.isClosed()) {
					phones.close();
				}
				cursor.close();
				return phoneResult;
			}
			phones.close();
		}

		cursor.close();
		return phoneResult;
	}

	/**
	 * Feeds the six fixed share targets to showShareDialog; data and resData are parallel arrays,
	 * so index i must name and picture the same target.
	 */
	static class ShareAdapter extends BaseAdapter {

		/**
		 * Labels: messaging, WeChat, QQ, Moments, Sina Weibo, more.
		 */
		private String[] data = { "彩信", "微信", "QQ", "朋友圈", "新浪微博", "更多" };
		private int[] resData = { R.drawable.icon_share_message, R.drawable.icon_share_wxmsg, R.drawable.icon_share_qq, R.drawable.icon_share_wxcircle,
				R.drawable.icon_share_sina, R.drawable.icon_share_more };
		private Context mContext;

		public ShareAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return data.length;
		}

		@Override
		public String getItem(int position) {
			return data[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates and caches the child views only for a new row; a recycled convertView
			// reuses its ViewHolder tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.share_item, null);
				holder = new ViewHolder();
				holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcom_share_item);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvTitle_share_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvName.setText(getItem(position));
			holder.ivIcon.setImageResource(resData[position]);

			return convertView;
		}

		class ViewHolder {
			ImageView ivIcon;
			TextView tvName;
		}

		public ShareActivity.GridAdapter GridAdapter() {
			return null;
		}
	}

	/******************************************************** 微信&QQ *****************************************************/

	static void shareWeiXinSDK(Activity context, String title, String content, String filePath, String backUrl, boolean isFrendsCircle) {

		// The app id is registered before any other call on the API object.
		IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID");
		api.registerApp("YOUR_WEIXIN_APP_ID");
		// Installation is checked before API support, and each failure shows its own toast instead
		// of sending.
		if (!api.isWXAppInstalled()) {
			ShareSDKUtil.showToast(context, "未发现微信客户端", false);
		} else if (!api.isWXAppSupportAPI()) {
			ShareSDKUtil.showToast(context, "微信客户端版本太低", false);
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			// The shared web page is the share host URL plus the path returned by the upload.
			webpage.webpageUrl = mHostUrl + backUrl;
			WXMediaMessage msg = new WXMediaMessage();
			msg.title = title;
			msg.mediaObject = webpage;
			msg.description = content;
			// Thumbnail bytes are reduced until they are under the 32K limit noted in
			// getBitmapBytes.
			byte[] data = getBitmapBytes(filePath, THUMB_SIZE);
			msg.thumbData = data;

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Request id is "webpage" followed by the current milliseconds.
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = isFrendsCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
		}
	}

	/**
	 * Decodes the file, scales it to size by size and encodes it as PNG. If the result is 32768
	 * bytes or more, it recycles the bitmap and retries with size minus 5, decoding the file
	 * again. For example 150, then 145, then 140, until the bytes fit.
	 */
	private static byte[] getBitmapBytes(String filePath, int size) {
		mBitmap = BitmapFactory.decodeFile(filePath);
		mBitmap = ImageUtil.zoomImg(mBitmap, size, size);
		byte[] data = bmpToByteArray(mBitmap, false);
		if (data.length >= 32768) {// 缩略图是32K限制
			if (mBitmap != null && !mBitmap.isRecycled()) {
				mBitmap.recycle();
				mBitmap = null;
			}
			data = getBitmapBytes(filePath, size - 5);
		}
		return data;
	}

	/**
	 * PNG is lossless, so only smaller dimensions reduce the output size. getBitmapBytes passes
	 * needRecycle false and recycles the bitmap itself.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Builds a QQ link share. It creates the shared QQShare once, writes a scaled JPEG copy, then
	 * calls shareToQQ on a new thread. Completion shows a toast on the UI thread; cancel and error
	 * are only logged. If QQAuth returns null, nothing is shared.
	 */
	static void shareQQSDK(final Activity context, String title, String content, String filePath, String backUrl) {

		// The QQShare is cached in Globals, so only the first caller's activity is used to build
		// it.
		if (Globals.sQQShare == null) {
			QQAuth mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
			if (mQQAuth == null) {
				return;
			}
			Globals.sQQShare = new QQShare(context, mQQAuth.getQQToken());
		}

		mBitmap = BitmapFactory.decodeFile(filePath);
		mBitmap = ImageUtil.zoomImg(mBitmap, 480, 800);
		// Unlike the messaging and Weibo paths, the temporary folder is under external storage, or
		// the cache dir when that is not mounted, not next to the source image.
		File newFile = new File(getShareSavePath(context), "/shareTemp/");
		if (!newFile.exists()) {
			newFile.mkdirs();
		}
		File newFile1 = new File(newFile, "temp_share_qq" + System.currentTimeMillis() + ".jpg");
		// The absolute path is passed below as the local image for the share.
		mTempFilePath = newFile1.getAbsolutePath();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(newFile1);
			ShareSDKUtil.mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		}

		final Bundle params = new Bundle();

		params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, mHostUrl + backUrl);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, content);
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, mTempFilePath);
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, context.getString(R.string.app_name));
		// The default type shares a link card with title, summary and image.
		params.putInt(QQShare.SHARE_TO_QQ_REQ_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 0);

		new Thread(new Runnable() {
			public void run() {

				Globals.sQQShare.shareToQQ(context, params, new IUiListener() {

					@Override
					public void onCancel() {
						LogUtil.w(ShareSDKUtil.class.getName(), "QQ share cancel!!!");
					}

					@Override
					public void onComplete(Object response) {
						// The toast is posted through runOnUiThread because this callback follows
						// a call made on a worker thread.
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ShareSDKUtil.showToast(context, "分享成功", false);
							}
						});
					}

					@Override
					public void onError(UiError e) {
						LogUtil.w(ShareSDKUtil.class.getName(), "onError: code> " + e.errorCode + " msg> " + e.errorMessage + " detail> " + e.errorDetail);
					}

				});

			}
		}).start();

	}

	/**
	 * "mounted" is the external storage state string for usable media; otherwise the app's cache
	 * directory is used.
	 */
	private static String getShareSavePath(Context c) {
		String path = "mounted".equals(Environment.getExternalStorageState()) ? Environment.getExternalStorageDirectory().getPath() //
				: c.getCacheDir().getPath();
		return path;
	}

	// 生成唯一的请求标识
	private static String buildTransaction(final String type) {
		// A null type gives only the timestamp; otherwise the type is used as a prefix.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	// 显示提示信息
	static void showToast(Context context, String text, boolean isLong) {
		Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/**
	 * The chooser from the latest showDialog call; its item click closes the dialog through this
	 * field.
	 */
	private static AlertDialog mAlertDialog;

	@SuppressLint("ResourceAsColor")
	public static void showDialog(final Context mContext, final ArrayList<ResolveInfo> listResolveInfos, final Uri mImageUri) {
		// 每次重建对话框，以使用本次的截图与应用列表
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			GridView listView = new GridView(mContext);
			listView.setBackgroundColor(Color.parseColor(mContext.getString(R.color.white)));
			listView.setNumColumns(4);
			listView.setHorizontalSpacing(10);
			listView.setSelector(R.color.transparent);
			GridShareAdapter shareAdapter = new GridShareAdapter(mContext, listResolveInfos);
			listView.setAdapter(shareAdapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					// Refers to the dialog built below, since items can only be clicked once it is
					// shown.
					mAlertDialog.dismiss();
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.putExtra(android.content.Intent.EXTRA_SUBJECT, mContext.getString(R.string.share_subject));
					ActivityInfo activityInfo = listResolveInfos.get(position).activityInfo;
					ComponentName name = new ComponentName(activityInfo.packageName, activityInfo.name);
					intent.setComponent(name);

					// WeChat, QQ and the stock messaging app get text only, except WeChat's
					// timeline activity, which gets the image. Every other app gets the image as a
					// JPEG stream.
					if (activityInfo.packageName.equals("com.tencent.mm") || activityInfo.packageName.equals("com.tencent.mobileqq")
							|| activityInfo.packageName.equals("com.android.mms")) {
						if (!TextUtils.isEmpty(activityInfo.name) && activityInfo.name.equals("com.tencent.mm.ui.tools.ShareToTimeLineUI")) {
							intent.putExtra(android.content.Intent.EXTRA_STREAM, mImageUri);
							intent.setType("image/jpeg");
						} else {
							intent.setType("text/plain");
						}
					} else {
						intent.putExtra(android.content.Intent.EXTRA_STREAM, mImageUri);
						intent.setType("image/jpeg");
					}

					// Weibo gets the account mention after the forecast text; the other apps get a
					// trailing space.
					String mWeather = ShareSDKUtil.getShareText(mContext);
					if (mWeather != null) {
						if (activityInfo.packageName.equals("com.sina.weibo")) {
							intent.putExtra(Intent.EXTRA_TEXT, mWeather + " @SampleAccount");
						} else {
							intent.putExtra(Intent.EXTRA_TEXT, mWeather + " ");
						}
					}

					mContext.startActivity(intent);

				}
			});
			builder.setView(listView);
			builder.setTitle("分享到");
			// The cancel button has an empty listener, so the button's default dismissal just
			// closes the chooser.
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				}
			});
			mAlertDialog = builder.create();
		}

		mAlertDialog.show();
	}

	/**
	 * Reads the current city from the "nqweather" preferences, then queries the weather table for
	 * today, tomorrow and the day after. Each row found adds "date，weather，low℃~high℃". The first
	 * segment is prefixed by the city display name, and missing days are skipped. The sharelink
	 * string is always appended at the end.
	 */
	public static String getShareText(Context mContext) {
		StringBuffer shareText = new StringBuffer();

		// 取出当前城市城市预报信息
		DBHelper db = new DBHelper(mContext);
		Cursor c = null;
		SharedPreferences mPrefer = mContext.getSharedPreferences("nqweather", Activity.MODE_PRIVATE);
		// Side effect: overwrites the global current city with the stored preference, or "" if
		// none is stored.
		Globals.sCurrentCity = mPrefer.getString("currentCity", "");

		// 今天
		c = db.query("weather", DBHelper.WEATHER_PROJECTION, "regionName=? and day=?", new String[] {
				Globals.sCurrentCity, "今天" }, null);
		if (c.moveToFirst()) {
			String forcastDate = c.getString(c.getColumnIndex("forcastDate"));
			String date = DateUtil.formatTime(DateUtil.StrToDate(forcastDate), "MM月dd日");
			// The prefix uses the display-name global, not the regionName key used in the query.
			shareText.append(StringUtil.FormatTitle(Globals.sCurrentCityShowName) + "，" + date + "，" + c.getString(c.getColumnIndex("weather")) + "，"
					+ c.getString(c.getColumnIndex("lowTemp")) + "℃~" + c.getString(c.getColumnIndex("highTemp")) + "℃；");
		}
		c.close();
		// 明天
		c = db.query("weather", DBHelper.WEATHER_PROJECTION, "regionName=? and day=?", new String[] {
				Globals.sCurrentCity, "明天" }, null);
		if (c.moveToFirst()) {
			String forcastDate = c.getString(c.getColumnIndex("forcastDate"));
			String date = DateUtil.formatTime(DateUtil.StrToDate(forcastDate), "MM月dd日");
			shareText.append(date + "，" + c.getString(c.getColumnIndex("weather")) + "，"
					+ c.getString(c.getColumnIndex("lowTemp")) + "℃~" + c.getString(c.getColumnIndex("highTemp")) + "℃；");
		}
		c.close();
		// 后天
		c = db.query("weather", DBHelper.WEATHER_PROJECTION, "regionName=? and day=?", new String[] {
				Globals.sCurrentCity, "后天" }, null);
		if (c.moveToFirst()) {
			String forcastDate = c.getString(c.getColumnIndex("forcastDate"));
			String date = DateUtil.formatTime(DateUtil.StrToDate(forcastDate), "MM月dd日");
			shareText.append(date + "，" + c.getString(c.getColumnIndex("weather")) + "，"
					+ c.getString(c.getColumnIndex("lowTemp")) + "℃~" + c.getString(c.getColumnIndex("highTemp")) + "℃。");
		}
		c.close();
		db.close();
		return shareText.toString() + mContext.getString(R.string.sharelink);
	}

	/**
	 * Copies the view's drawing cache into a bitmap and writes it as a quality-30 JPEG named by
	 * the current milliseconds. The path is stored in preferences under "currentTimeScreenShot"
	 * plus the time. Returns null if an exception occurs before the file path is set; after that
	 * point it returns the path even if writing failed.
	 */
	public static String takeScreenShot(Context mContext, View viewLayout) {
		Bitmap bitmap = null;
		File imgFile = null;
		SharedPreferences mPrefer = mContext.getSharedPreferences("nqweather", Activity.MODE_PRIVATE);
		long nowTime = System.currentTimeMillis();
		try {
			viewLayout.setDrawingCacheEnabled(true);
			// Copying the cache lets drawing cache be turned off right after without losing the
			// pixels.
			bitmap = Bitmap.createBitmap(viewLayout.getDrawingCache());

			viewLayout.setDrawingCacheEnabled(false);

			// Start checking Path, if not exist change to phone storage
			File path = null;
			if ("mounted".equals(Environment.getExternalStorageState())) {
				path = new File(Environment.getExternalStorageDirectory().getPath() + "/nqweather/pic/");
			} else {
				// Without external storage, images go under the app's files directory in a folder
				// named after the package.
				path = new File(mContext.getFilesDir() + "/" + mContext.getPackageName() + "/pic");
			}

			if (!path.exists()) {
				path.mkdirs();
			}

			imgFile = new File(path.getPath(), nowTime + ".jpg");
			// End checking

			if (imgFile.exists()) {
				imgFile.delete();
			}

			imgFile.createNewFile();
			FileOutputStream fOut = new FileOutputStream(imgFile);

			bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fOut);
			fOut.flush();
			fOut.close();

			// 这里存入当前时间与图片路径
			SharedPreferences.Editor editor = mPrefer.edit();
			editor.putString("currentTimeScreenShot" + nowTime, imgFile.getPath());
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The bitmap is recycled whatever happens, so the JPEG on disk is the only lasting
			// output.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		return imgFile == null ? null : imgFile.getPath();
	}

	/**
	 * mContext must be an Activity, because it is cast for showShareDialog. Takes the screenshot,
	 * lists non-Bluetooth image handlers for the "more" chooser, builds the forecast text and
	 * opens the six-target dialog with the app name as its title.
	 */
	public static void share(final Context mContext, View view) {
		final String mImagePath = takeScreenShot(mContext, view);
		if (mImagePath != null && !mImagePath.equals("")) {
			final ArrayList<ResolveInfo> resInfo = new ArrayList<ResolveInfo>();
			Intent it = new Intent(Intent.ACTION_SEND);
			it.setType("image/jpeg");// 包含文件 注意此处
			PackageManager manager = mContext.getPackageManager();
			List<ResolveInfo> tempList = manager.queryIntentActivities(it, 0);
			for (ResolveInfo each : tempList) {
				ActivityInfo activityInfo = each.activityInfo;
				// Bluetooth handlers are left out of the "more" chooser.
				if (!activityInfo.packageName.contains("bluetooth")) {
					resInfo.add(each);
				}
			}

			String shareText = getShareText(mContext);
			if (shareText.length() <= 0) {
				shareText = "";
			}
			ShareSDKUtil.showShareDialog((Activity) mContext, mContext.getResources().getString(R.string.app_name), shareText, mImagePath,
					new onMoreClickListener() {
						@Override
						public void onClick(Context context) {
							// "More" shares the same screenshot through a file URI.
							ShareSDKUtil.showDialog(mContext, resInfo, Uri.fromFile(new File(mImagePath)));
						}
					}, new ShareUploadUtil(mContext));
		} else {
			MyToast.showToast(mContext, "获取截图失败");
		}
	}

	/**
	 * Same flow, but uses the caller's title and content when they are non-empty; otherwise it
	 * uses the app name and the forecast text. The content still goes through String.format in
	 * showShareDialog.
	 */
	public static void share(final Context mContext, View view, String title, String content) {
		final String mImagePath = takeScreenShot(mContext, view);
		if (mImagePath != null && !mImagePath.equals("")) {
			final ArrayList<ResolveInfo> resInfo = new ArrayList<ResolveInfo>();
			Intent it = new Intent(Intent.ACTION_SEND);
			it.setType("image/jpeg");// 包含文件 注意此处
			PackageManager manager = mContext.getPackageManager();
			List<ResolveInfo> tempList = manager.queryIntentActivities(it, 0);
			for (ResolveInfo each : tempList) {
				ActivityInfo activityInfo = each.activityInfo;
				if (!activityInfo.packageName.contains("bluetooth")) {
					resInfo.add(each);
				}
			}

			ShareSDKUtil.showShareDialog((Activity) mContext, StringUtil.isNotEmpty(title) ? title : mContext.getResources().getString(R.string.app_name),
					StringUtil.isNotEmpty(content) ? content : getShareText(mContext), mImagePath, new onMoreClickListener() {
						@Override
						public void onClick(Context context) {
							ShareSDKUtil.showDialog(mContext, resInfo, Uri.fromFile(new File(mImagePath)));
						}
					}, new ShareUploadUtil(mContext));
		} else {
			// Toast says the screenshot could not be taken.
			MyToast.showToast(mContext, "获取截图失败");
		}
	}
}
