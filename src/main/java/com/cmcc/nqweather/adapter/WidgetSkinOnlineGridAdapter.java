/*
 * Fills a grid of downloadable widget skins from DownloadInfo items and takes each one through
 * download, unpacking and use. The button label on each row also serves as its state: it shows the
 * download label when the loadCode is absent from existList, the use label when it is present, the
 * in-use label when it equals mSelectedSkin, and the cancel label while a MyThread is fetching.
 * MyThread streams the zip from downLink into a download folder, unpacks it into WidgetUtil's
 * local widget directory and broadcasts list updates. Its UI changes are posted through the row's
 * own views. Choosing a skin saves it to Globals and the "skin" preference and redraws the four
 * widget sizes, as the local grid adapter does.
 */
package com.cmcc.nqweather.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.cmcc.nqweather.R;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.model.DownloadInfo;
import com.cmcc.nqweather.model.ResponseData;
import com.cmcc.nqweather.util.ToastUtil;
import com.cmcc.nqweather.util.ZipUtil;
import com.cmcc.nqweather.widget.WidgetUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class WidgetSkinOnlineGridAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * Compared with each item's loadCode to mark the row that is in use; a tap on the use label
	 * replaces it.
	 */
	public  String mSelectedSkin;
	private SharedPreferences mPrefer;
	private List<ResponseData> mIndexObjectList;
	/**
	 * Holds the loadCodes already installed locally; setLis replaces it without calling
	 * notifyDataSetChanged.
	 */
	private ArrayList<String> existList;
	private Resources resource;
	
	public WidgetSkinOnlineGridAdapter(Context context, List<ResponseData> mIndexObjectList, ArrayList<String> existList) {
		this.mIndexObjectList = mIndexObjectList;
		this.existList = existList;
		this.mContext = context;
		mPrefer = mContext.getSharedPreferences("nqweather",Context.MODE_PRIVATE);
		resource = mContext.getResources();
	}
	
	@Override
	public int getCount() {
		return mIndexObjectList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mIndexObjectList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setLis(ArrayList<String> list){
		this.existList = list;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh Holder is filled on every bind, and the click listener and any MyThread capture
		// it, so they act on the views of the row as it was when bound.
		final Holder holder = new Holder();
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.widgetskin_grid_item, null);
		}
		holder.ivPreview = (ImageView)convertView.findViewById(R.id.ivPreview_skin_grid_item);
		holder.ivSelected = (ImageView)convertView.findViewById(R.id.ivSelected_skin_grid_item);
		holder.btnOperate=(Button)convertView.findViewById(R.id.btnPreview_skin_grid_item);
		holder.rlDownloading = (RelativeLayout)convertView.findViewById(R.id.rlDownloading_skin_grid_item);
		holder.ivDownloading = (ImageView)convertView.findViewById(R.id.progressimg_downloading);
		holder.tvDownloading = (TextView)convertView.findViewById(R.id.tvMsg_downloading);
		holder.tvName = (TextView)convertView.findViewById(R.id.tvName_skin_grid_item);
		holder.tvSize = (TextView)convertView.findViewById(R.id.tvSize_skin_grid_item);
		holder.llLayout=(LinearLayout)convertView.findViewById(R.id.ll_skin_grid_item);
			
		// Every item must be a DownloadInfo, or this cast throws ClassCastException.
		final DownloadInfo obj = (DownloadInfo)mIndexObjectList.get(position);
		holder.tvName.setText(obj.loadName);
		
		holder.tvSize.setVisibility(View.VISIBLE);
		holder.tvSize.setText(obj.fileSize);
	
		
		if (TextUtils.isEmpty(obj.loadImage)) {
			holder.ivPreview.setImageResource(R.drawable.widget_s4_preview);
		} else {
			AQuery aQuery = new AQuery(mContext);
			aQuery.id(holder.ivPreview).image(obj.loadImage, true, true, 0, R.drawable.widget_s4_preview);
		}
		
		// The in-use check comes first, so a skin that is both selected and listed in existList
		// shows the in-use label; loadCode must be non-null.
		if (obj.loadCode.equals(mSelectedSkin)) {
			holder.btnOperate.setText("已使用");
			holder.btnOperate.setTextColor(mContext.getResources().getColorStateList(R.color.white));
			holder.ivSelected.setVisibility(View.VISIBLE);
			holder.llLayout.setBackgroundResource(R.drawable.blue_frame_selector);
		}else if(existList.contains(obj.loadCode)){
			holder.btnOperate.setText("使用");
			holder.btnOperate.setTextColor(mContext.getResources().getColorStateList(R.color.white));
			holder.ivSelected.setVisibility(View.INVISIBLE);
			holder.llLayout.setBackgroundResource(R.drawable.widgetskin_hbg);
		}else{
			holder.btnOperate.setText("下载");
			holder.btnOperate.setTextColor(mContext.getResources().getColorStateList(R.color.white));
			holder.ivSelected.setVisibility(View.INVISIBLE);
			holder.llLayout.setBackgroundResource(R.drawable.widgetskin_hbg);
		}
		
		// The handler reads the button's current text rather than the row data, so the label is
		// the only state it consults.
		holder.btnOperate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Button btn=(Button)v;
				// The checks run in sequence, not as else-if. A tap on the cancel label fails the
				// download check before the cancel branch rewrites the text to the download label,
				// so the same tap does not start a new download.
				if (btn.getText().equals("下载")) {
					if (isNetworkAvailable(mContext)) {
						MyThread myThread = new MyThread(holder, obj,mContext);
						myThread.start();
						// The tag lets a later tap on the cancel label find the thread it has to
						// stop.
						btn.setTag(myThread);
					}else{
						Toast.makeText(mContext, R.string.connectionError,Toast.LENGTH_SHORT).show();	
					}

				}
				if (btn.getText().equals("取消")) {
					// Relies on the tag set when the download started on this same button.
					MyThread thread = (MyThread) btn.getTag();
					thread.stopUpdate();
					btn.setText("下载");
					btn.setBackgroundResource(R.drawable.bg_light_blue_shape);
					btn.setTextColor(mContext.getResources().getColorStateList(R.color.white));
				}
				if(btn.getText().equals("使用")){

					ToastUtil.show(mContext, R.string.switch_skin);
					String skinName=obj.loadCode;
					mSelectedSkin =skinName;
					Globals.sCurrentSkin = skinName;
					SharedPreferences.Editor editor = mPrefer.edit();
					editor.putString("skin", mSelectedSkin);
					editor.commit();
					refresh();
					setMobclickAgent(skinName);
					WidgetUtil.refreshWidget4x1(mContext, false);
					WidgetUtil.refreshWidget4x2(mContext, false);
					WidgetUtil.refreshWidget5x1(mContext, false);
					WidgetUtil.refreshWidget5x2(mContext, false);
				}
				// A tap on the in-use label does nothing.
				if(btn.getText().equals("已使用")){
					
				}				
			}
		});
		
		return convertView;
	}
	
	/**
	 * Runs both on the UI thread and on MyThread's worker thread after unpacking; it only
	 * broadcasts the two list-update actions.
	 */
	private void refresh(){
		Intent mIntent1 = new Intent();
		mIntent1.setAction("action_update_localwidgetlist");
		mContext.sendBroadcast(mIntent1);
		Intent mIntent2 = new Intent();
		mIntent2.setAction("action_update_onlinewidgetlist");
		mContext.sendBroadcast(mIntent2);
	}
	
	/**
	 * Uses the same name-to-event mapping as the local grid, and logs nothing for the newyear
	 * names or unlisted names.
	 */
	private void setMobclickAgent(String skinName){
		if(skinName.equals("business")){
			MobclickAgent.onEvent(mContext, "table_business_pv");
		}else if(skinName.equals("fashion")){
			MobclickAgent.onEvent(mContext, "table_fashion_pv");
		}else if(skinName.equals("simple")){
			MobclickAgent.onEvent(mContext, "table_simple_pv");
		}else if(skinName.equals("note2")){
			MobclickAgent.onEvent(mContext, "table_note2_pv");
		}else if(skinName.equals("newyear") || skinName.equals("newyear2") || skinName.equals("newyear3") ){
		}else if(skinName.equals("s4")){
			MobclickAgent.onEvent(mContext, "table_s4_pv");
		}
	}
	
	/**
	 * Compares canonical paths, and a separator is appended to the base so a sibling with the same
	 * prefix does not count. For example, base /x/download and child /x/download2/a.zip give the
	 * prefix "/x/download/", which is not matched, so the result is false.
	 */
	private boolean isInsideDir(File dir, File child) throws IOException {
		String base = dir.getCanonicalPath();
		String path = child.getCanonicalPath();
		return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}
	
	/**
	 * Returns true only when the connectivity service exists and there is active network info that
	 * reports itself available; every other case yields false.
	 */
	private boolean isNetworkAvailable(Context context) {
		boolean flag=false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
		} else {
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if ( ni!= null) {
				if (ni.isAvailable()) {
					flag = true;
				}
			} 
		}
		return flag;
	}
	
	class Holder{
		ImageView ivPreview;
		ImageView ivSelected;
		Button btnOperate;
		RelativeLayout rlDownloading;
		ImageView ivDownloading;
		TextView tvDownloading;
		TextView tvName;
		TextView tvSize;
		LinearLayout llLayout;
	}

	/**
	 * Downloads one skin per start. isStop is volatile because stopUpdate sets it from the UI
	 * thread while run reads it in the copy loop on this worker thread.
	 */
	class MyThread extends Thread {

		private Holder holder;
		private DownloadInfo obj;
		private volatile boolean isStop = false;
		private String loadcode;
		private Context mContext;

		public MyThread(Holder holder, DownloadInfo obj,Context context) {
			this.holder = holder;
			this.obj = obj;
			this.mContext=context;
		}


		@Override
		public void run() {
					// run executes off the UI thread, so view changes are posted through the row
					// view. This one shows the spinner and the cancel label after 100 ms.
					holder.rlDownloading.postDelayed(new Runnable() {

						@Override
						public void run() {
							Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.update_rotate);
							LinearInterpolator lin = new LinearInterpolator();
							animation.setInterpolator(lin);
							holder.ivDownloading.startAnimation(animation);
							holder.rlDownloading.setVisibility(View.VISIBLE);
							holder.btnOperate.setText("取消");
						}
					}, 100);
			try {
				URL url = new URL(obj.downLink);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// The connect timeout is 15*1000 = 15000 ms.
				conn.setConnectTimeout(15*1000);
				InputStream is = conn.getInputStream();
				conn.getContentLength();
				File file = null;
				// Uses a nqweather/download folder on external storage when it is mounted, and
				// otherwise a download folder under the app's data directory.
				String sdcardState = Environment.getExternalStorageState();
				if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {

					file = new File(Environment.getExternalStorageDirectory().getPath()+"/"+"nqweather"+"/"+"download"+"/");
				} else {
					file = new File("/data/data/"+mContext.getPackageName()+"/"+"download");
				}
				if (!file.exists()) {
					file.mkdirs();
				}
				// The zip is named after loadCode, so a loadCode such as "../x" would resolve
				// outside the folder. The check rejects that, and the IOException reaches the
				// catch block, which resets the row.
				File apkfile = new File(file.getPath(),obj.loadCode+".zip");
				if (!isInsideDir(file, apkfile)) {
					is.close();
					throw new IOException("Invalid file name: " + obj.loadCode);
				}
				// Any earlier file with this name is removed so the new download starts from an
				// empty file.
				if (apkfile.exists()) {
					apkfile.delete();
				}
				apkfile.createNewFile();
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(apkfile);
					byte[] buffer = new byte[1024];
					int len = 0;
					// isStop is checked before each 1024-byte read, so a cancel takes effect after
					// at most one more buffer is written.
					while (!isStop && ((len=is.read(buffer)) != -1)) {
						fos.write(buffer, 0, len);
					}
				} finally {
					// The nested finally blocks make each close run even if the one before it
					// throws, and the connection is disconnected last.
					try {
						is.close();
					} finally {
						try {
							if (fos != null) {
								fos.close();
							}
						} finally {
							conn.disconnect();
						}
					}
				}

				// Only an uncancelled download continues. The use label is posted for 500 ms
				// later, and unpacking and the broadcasts then run on this worker thread.
				if (!isStop) {
					holder.rlDownloading.postDelayed(new Runnable() {

						@Override
						public void run() {
							holder.rlDownloading.setVisibility(View.INVISIBLE);
							holder.btnOperate.setText("使用");
						}
					}, 500);				
					ZipUtil.unCompress(mContext, apkfile, WidgetUtil.getLocalWidgetDir(mContext));
					refresh();
				}
			} catch (Exception e) {
				// Any failure here (a bad URL, connecting, I/O, the path check or unpacking) posts
				// the row back to the download label with its button background after 100 ms.
				e.printStackTrace();
				
				holder.rlDownloading.postDelayed(new Runnable() {

					@Override
					public void run() {
						holder.rlDownloading.setVisibility(View.INVISIBLE);
						holder.btnOperate.setText("下载");
						
						holder.btnOperate.setBackgroundResource(R.drawable.bg_light_blue_shape);
						holder.btnOperate.setTextColor(mContext.getResources().getColorStateList(R.color.white));
					}
				}, 100);

			}
		}

		/**
		 * Called from the click handler on the UI thread, which has already set the download
		 * label; this sets the flag the copy loop reads and posts the spinner to hide.
		 */
		public void stopUpdate() {
			isStop = true;
			holder.rlDownloading.postDelayed(new Runnable() {

				@Override
				public void run() {
					holder.rlDownloading.setVisibility(View.INVISIBLE);
					holder.btnOperate.setText("下载");
					
				}
			}, 100);

		}
	}
	
}
