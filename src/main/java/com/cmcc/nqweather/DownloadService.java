/*
 * Downloads a greeting-card plugin APK in the background and opens the system package installer on
 * it once the download completes. onCreate starts a worker thread running loadFile, which streams
 * the HTTP body into a local file and reports through sendMsg. The handler receives those messages
 * on the thread that created the service and does all UI work there: code 1 updates the progress
 * notification, 2 launches the installer, and -1 shows a network-error toast. Codes -1 and 2 both
 * cancel notification 0 and stop the service, and mFile is shared between the worker and the
 * handler.
 */
package com.cmcc.nqweather;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.util.MyToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownloadService extends Service{
    
	private NotificationManager notificationMrg; // 通知栏

	private Notification mNotification;

	/**
	 * Last progress percentage received by the handler, public and static so other classes can
	 * read it.
	 */
	public static int loading_process;

	private File mFile;
	/**
	 * Last percentage that was handled, so the notification is only rebuilt when progress actually
	 * rises.
	 */
	private int old_process = 0;
	/**
	 * Set in onCreate and cleared after the first progress message, so only the first notification
	 * requests vibration.
	 */
	private boolean isFirstStart = false;

	@Override
	public void onCreate() {
		super.onCreate();
		isFirstStart = true;

		notificationMrg = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// With no URL configured, no thread is started and the service stays idle without a
		// notification.
		if (!TextUtils.isEmpty(AppConstants.CARDDOWNLOAD_URL)) {
			new Thread() {
				public void run() {
					isFirstStart = true;
					loadFile(AppConstants.CARDDOWNLOAD_URL);
				}
			}.start();
		}
	}

	/**
	 * Wraps a status code and a value into a Message so the worker thread never touches UI or
	 * notification objects directly.
	 */
	private void sendMsg(int flag, int c) {
		Message msg = new Message();
		msg.what = flag;
		msg.arg1 = c;
		handler.sendMessage(msg);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {

				case 1:
					loading_process = msg.arg1; // 更新进度
					// Each 1024-byte chunk sends a message, but many chunks map to the same whole
					// percent, so the notification is only re-posted when the value grows.
					if (loading_process > old_process) {
						displayNotificationMessage(loading_process);
					}
					isFirstStart = false;
					old_process = loading_process;
					break;
				case -1:
					notificationMrg.cancel(0);
					stopSelf();
					MyToast.showToast(DownloadService.this, "网络错误");
					break;
				case 2:
					notificationMrg.cancel(0);
					stopSelf();

					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The activity is started from a Service context rather than an Activity,
					// which requires FLAG_ACTIVITY_NEW_TASK.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(
							Uri.parse("file://" + mFile.getPath()),
							"application/vnd.android.package-archive");
					startActivity(intent);
					break;
				}
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * 在状态栏显示通知
	 */
	private void displayNotificationMessage(int loading_process) {

		// 更新status bar
		if (mNotification == null) {
			// 第一次通知时，创建新的mNotification
			mNotification = new Notification(R.drawable.ic_launcher, "贺卡插件下载",
					System.currentTimeMillis());
		}
		// Vibration is requested on the first update and near the end, above 97 percent.
		if (isFirstStart || loading_process > 97) {
			mNotification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		// 更新全部自定义的通知
		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.notification_download);
		contentView.setTextViewText(R.id.tvTitle_notification, "贺卡插件下载");
		contentView.setTextViewText(R.id.tvTime_notification, loading_process
				+ "% ");
		contentView.setProgressBar(R.id.pbProgress_notification, 100,
				loading_process, false);

		// 通知启动Activity
		Intent notificationIntent = getPackageManager()
				.getLaunchIntentForPackage(getPackageName());
		// Falls back to an empty intent when the package has no launch entry, so PendingIntent
		// still gets a non-null intent.
		if (notificationIntent == null) {
			notificationIntent = new Intent();
		}
		// Tapping the notification brings the app's launch screen forward, reusing it if it is
		// already on top.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		mNotification.contentView = contentView;
		mNotification.contentIntent = contentIntent;

		// 把Notification传递给NotificationManager
		notificationMrg.notify(0, mNotification);
	}

	/**
	 * 此方法用来根据链接下载文件
	 * 
	 * @param url
	 *            apk下载链接
	 */
	public void loadFile(String url) {
		InputStream is = null;
		FileOutputStream fileOutputStream = null;
		try {
			HttpParams httpParams = new BasicHttpParams();
			// Connect and read each time out after 15 seconds; the resulting exception ends up in
			// the catch below and is reported as code -1.
			HttpConnectionParams.setConnectionTimeout(httpParams, 15 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 15 * 1000);
			HttpClient client = new DefaultHttpClient(httpParams);
			HttpGet get = new HttpGet(url);
			HttpResponse response;
			response = client.execute(get);
			HttpEntity entity = response.getEntity();
			// Stored as a float so the percent computed below is not truncated by integer division
			// before scaling.
			float length = entity.getContentLength();
			is = entity.getContent();
			if (is != null) {
				File rootPath = null;
				// 判断sdcard被插入
				if (android.os.Environment.MEDIA_MOUNTED
						.equals(android.os.Environment.getExternalStorageState())) {
					// Uses /nqweather/apk/ on external storage when it is mounted, otherwise an
					// apk folder under the app's private cache directory.
					rootPath = new File(
							Environment.getExternalStorageDirectory().getPath()
									+ "/nqweather/apk/");
				} else {
					rootPath = new File(getCacheDir() + "/apk");
				}
				if (!rootPath.exists()) {
					rootPath.mkdirs();
				}
				mFile = new File(rootPath.getPath(), "greetingcard.apk");
				// Any earlier copy is deleted so the new download starts from an empty file.
				if (mFile.exists()) {
					mFile.delete();
				}
				mFile.createNewFile();
				try {
					// Opens up read access on the folder and the file for other users, so the
					// installer, running outside this app, can read the APK; a failure here is
					// only logged.
					Runtime.getRuntime().exec(
							"chmod 705 " + rootPath.getPath()); // 文件夹权限
					Runtime.getRuntime().exec("chmod 604 " + mFile.getPath()); // 文件权限
				} catch (Exception e) {
					e.printStackTrace();
				}
				fileOutputStream = new FileOutputStream(mFile);

				byte[] buf = new byte[1024];
				int ch = 0;
				float count = 0.0f;
				while ((ch = is.read(buf)) != -1) {
					fileOutputStream.write(buf, 0, ch);
					count += ch;
					// Example: a 2048-byte body read in 1024-byte chunks gives count 1024 → 50,
					// then 2048 → 100.
					sendMsg(1, (int) (count * 100 / length));
				}
			}
			fileOutputStream.flush();
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
			// Sent only after the stream has been closed, so the installer sees the complete file.
			sendMsg(2, 0);
		} catch (Exception e) {
			// Any failure, whether from the network, the file system or the stream, is reported
			// the same way, as a network error.
			sendMsg(-1, 0);
		} finally {
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
