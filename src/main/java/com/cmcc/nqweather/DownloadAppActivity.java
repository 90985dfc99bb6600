/*
 * Downloads an APK from the "downloadUrl" extra with an AsyncTask, shows percentage progress, and
 * hands the finished file to the package installer. A connectivity receiver, registered before the
 * task starts, records whether a network is available; losing the network cancels the task and
 * reveals the restart button. The restart button only starts a new task when the last recorded
 * state is NETWORK_VALID. The receiver is unregistered and the task cancelled in onDestroy.
 */
package com.cmcc.nqweather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载应用界面
 */

public class DownloadAppActivity extends BaseActivity implements OnClickListener {
	private int mVersionCode = 0;
	private String mDownloadUrl;
	private TextView mPromptTv;
	private ProgressBar mProgressBar;
	private Button mRestartBtn;
	private ImageButton mBackIb;
	
	/**
	 * Network states stored in mDownloadStatus; NONE until a connectivity broadcast arrives, so a
	 * restart tap before that shows the connection error toast.
	 */
	private static final int NONE = 5;
	private static final int NETWORK_VALID = 6;
	private static final int NETWORK_INVALID = 7;	
	
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	private int mDownloadStatus = NONE;
	private DownloadApkAsyncTask mAsyncTask = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDownloadUrl = getIntent().getStringExtra("downloadUrl");
		// The version code only names the saved file, e.g. 12 gives "cmweather_12.apk".
		mVersionCode = getIntent().getIntExtra("versionCode", 0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.downloadapp);
		initView();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered before the download starts so a network loss during the transfer can cancel
		// it.
		registerReceiver(mReceiver, mFilter);
		mAsyncTask = new DownloadApkAsyncTask();
		mAsyncTask.execute(mDownloadUrl);
	}	
	
	private void initView() {
		mPromptTv = (TextView) findViewById(R.id.tvNotification_downloadapp);
		mProgressBar = (ProgressBar) findViewById(R.id.pb_downloadapp);
		mRestartBtn = (Button) findViewById(R.id.btnRestart_downloadapp);
		mBackIb = (ImageButton) findViewById(R.id.ibtnAddCity_secondtitle);
		mBackIb.setVisibility(View.INVISIBLE);
		mRestartBtn.setVisibility(View.INVISIBLE);		
		mBackIb.setOnClickListener(this);
		mRestartBtn.setOnClickListener(this);
		((TextView)findViewById(R.id.tvTitle_secondtitle)).setText("应用下载");
	}	
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				connectivityManager = (ConnectivityManager) getSystemService(
						Context.CONNECTIVITY_SERVICE);
				info = connectivityManager.getActiveNetworkInfo();
				// The network type name is only logged; any available network counts as valid.
				if (info != null && info.isAvailable()) {
					mDownloadStatus = NETWORK_VALID;
					String name = null;
					int nType = info.getType();
					if (nType == ConnectivityManager.TYPE_MOBILE) {//移动网络
						String extra = info.getExtraInfo();
						if ("cmnet".equalsIgnoreCase(extra)) {
							name = "CMNET";
						}else{
							name = "CMWAP";
						}
					}else if (nType == ConnectivityManager.TYPE_WIFI) {//WIFI网络
						name = "WIFI";
					}
					LogUtil.e("ListenNetworkStateService", "onReceive()--> 当前网络：" + name);
				}else{
					mDownloadStatus = NETWORK_INVALID;
					mPromptTv.setText("网络异常，请查看网络是否正常连接");
					mRestartBtn.setVisibility(View.VISIBLE);
					if(mAsyncTask != null){
						// After cancel(true), AsyncTask runs onCancelled instead of onPostExecute,
						// so the error text set here stays on screen.
						mAsyncTask.cancel(true);
					}
				}
			}else{
				mDownloadStatus = NONE;
			}
		}
	};
	
	class DownloadApkAsyncTask extends AsyncTask<String, Integer, Integer> {
		private static final String TAG = "DownloadApkAsyncTask";
		private static final int DOWNLOAD_OK = 0;
		private static final int DOWNLOAD_ERROR = 1;
		private static final int DOWNLOAD_CANCEL = 2;
		private File apkFile = null;
		private File updateDir = null;
		
		public DownloadApkAsyncTask(){
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			int result;
			InputStream in = null;
			FileOutputStream out = null;
			try {
				URL url = new URL(params[0]);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				// Only the connect timeout is set; reads from the stream have no explicit timeout.
				connection.setConnectTimeout(1000 * 15);
				in = connection.getInputStream();
				int curSize = 0;
				// getContentLength returns -1 when the server gives no length, in which case no
				// progress is published.
				int totalSize = connection.getContentLength();
				LogUtil.e(TAG, "doInBackground()--> totalSize=" + totalSize);
				
				// The file goes to external storage when it is mounted, otherwise under the app's
				// data directory.
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					updateDir = new File(Environment.getExternalStorageDirectory().getPath() + "/nqweather/apk/");
				} else {
					updateDir = new File("/data/data/" + DownloadAppActivity.this.getPackageName() + "/apk/");
				}
				
				if (!updateDir.exists()) {
					updateDir.mkdirs();
				}
				
				apkFile = new File(updateDir.getPath() , "cmweather_" + mVersionCode + ".apk");
				// Any earlier file for the same version code is deleted so the new download starts
				// from an empty file.
				if(apkFile.exists()){
					apkFile.delete();
				}
				
				//修改目录权限
				try {
					apkFile.createNewFile();
					// Permissions on the directory and file are set through shell chmod; any
					// failure here is only logged and the download continues.
					Runtime.getRuntime().exec("chmod 705 " + updateDir.getPath());
					Runtime.getRuntime().exec("chmod 604 " + apkFile.getPath());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				byte[] bytes = new byte[1024];
				int iLen;
				out = new FileOutputStream(apkFile);
				while ((iLen = in.read(bytes)) != -1) {
					out.write(bytes, 0, iLen);
					curSize += iLen;
					if (totalSize > 0) {
						// The long cast keeps curSize * 100 from overflowing an int on large
						// files, e.g. 512000 of 2048000 bytes gives 25.
						int process = (int) ((long) curSize * 100 / totalSize);
						publishProgress(process);
					}
				}
				
				// The streams are also closed in finally, which covers the exception path.
				in.close();
				out.close();
				
				result = DOWNLOAD_OK;
			} catch (Exception e) {
				e.printStackTrace();
				result = DOWNLOAD_ERROR;
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (out != null) {
						out.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mRestartBtn.setVisibility(View.INVISIBLE);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == DOWNLOAD_OK) {
				mPromptTv.setText("下载完成");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + apkFile.getPath()), "application/vnd.android.package-archive");
				DownloadAppActivity.this.startActivity(intent);
				//无论安装是否成功，都关闭下载界面
				DownloadAppActivity.this.finish();
			} else if (result == DOWNLOAD_ERROR) {
				mPromptTv.setText("下载失败");
				mRestartBtn.setVisibility(View.VISIBLE);
			}else if(result == DOWNLOAD_CANCEL){
				mPromptTv.setText("下载取消");
				mRestartBtn.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			mProgressBar.setProgress(values[0]);
			mPromptTv.setText("正在下载 " + values[0] + "%");
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRestart_downloadapp:
			// A new task is needed because an AsyncTask instance can only be executed once, so the
			// old one is cancelled and replaced.
			if (mDownloadStatus != NETWORK_VALID) {
				ToastUtil.show(getBaseContext(), R.string.connectionError);				
			}else{
				if(mAsyncTask != null){
					mAsyncTask.cancel(true);
					mAsyncTask = null;
				}
				mAsyncTask = new DownloadApkAsyncTask();
				mAsyncTask.execute(mDownloadUrl);
			}
			break;			
		case R.id.ibtnAddCity_secondtitle:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mReceiver is assigned at construction, so the check always passes and the receiver
		// registered in onCreate is removed.
		if(mReceiver != null){
			unregisterReceiver(mReceiver);
		}
		if(mAsyncTask != null){
			mAsyncTask.cancel(true);
			mAsyncTask = null;
		}
	}
}
