/*
 * Downloads the city card images for one region in the background and keeps each one, plus a
 * blurred copy, in a cache folder. Every image is also recorded in the city_card table. The
 * constructor normalizes the region, and doInBackground works through the image URLs passed to
 * execute. Back on the UI thread, onPostExecute sends a one-time broadcast per region after a
 * successful run. A file that already exists with non-zero length is reused instead of fetched, so
 * the cache folder is state shared between runs.
 */
package com.cmcc.nqweather.task;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.cmcc.nqweather.db.DBCityCardsManager;
import com.cmcc.nqweather.http.HttpClientUtils;
import com.cmcc.nqweather.util.ImageUtil;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.PreferencesUtil;
import com.cmcc.nqweather.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CityCardAsyncTask extends AsyncTask<String, Integer, Integer> {

	private static final String TAG = "CityCardAsyncTask";

	private Context mContext = null;

	/**
	 * region 的格式可能为：省-市
	 */
	private String mRegion = null;

	private static final int DOWNLOAD_SUCCESS = 0;

	private static final int DOWNLOAD_ERROR = 1;

	public CityCardAsyncTask(Context context, String regionName) {
		mContext = context;
		// Every "L" is removed from the region name, so "X-YL" becomes "X-Y". The result is also
		// part of the preference key checked in onPostExecute.
		mRegion = regionName.replace("L", "");
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(String... params) {
		// An empty region returns DOWNLOAD_ERROR before any folder or database work, so no
		// broadcast follows.
		if (StringUtil.isEmpty(mRegion)) {
			LogUtil.e(TAG,
					"region name is empty, no need to download.");
			return DOWNLOAD_ERROR;
		}
		File citycardDir = new File(mContext.getCacheDir().getPath() + "/citycard/");
		if (!citycardDir.exists()) {
			citycardDir.mkdirs();
		}
		String city = "";
		// The city is the text after the first "-", with "市" appended when missing:
		// "Guangdong-Shenzhen" becomes "Shenzhen市", and a region without a dash is used whole.
		// This value, not mRegion, goes into the region column.
		if (mRegion.contains("-")) {
			city = mRegion.substring(mRegion.indexOf("-") + 1, mRegion.length());
		} else {
			city = mRegion;
		}
		if (!city.endsWith("市")) {
			city = city.concat("市");
		}
		DBCityCardsManager citycardMgr = new DBCityCardsManager(mContext);
		for (String imageUrl : params) {
			if (StringUtil.isEmpty(imageUrl)) {
				LogUtil.e(TAG,
						"no download, the image url is empty");
				continue;
			}
			// The cache file is named after the last path segment of the URL, so two URLs ending
			// in the same name share one file.
			File file = new File(citycardDir, imageUrl.substring(
					imageUrl.lastIndexOf("/") + 1, imageUrl.length()));
			boolean needDownload = true;
			// An empty file is created before downloading. Only a length above zero counts as
			// cached, so an empty file left by an earlier failed run is downloaded again.
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				long size = 0;
				if (file.isFile()) {
					size = file.length();
				}
				if (size > 0) {
					needDownload = false;
				}
			}
			LogUtil.d(TAG, "doInBackground() 【" + mRegion
					+ "】city=" + city + ", needDownload=" + needDownload
					+ "; filePath=" + file.getPath()
					+ "; url=" + imageUrl
					+ "; fileName=" + file.getName());
			/**
			 * 不需要下载时，同样在本地的citycard数据库中插入一条本次的记录。
			 */
			if (needDownload) {
				InputStream is = null;
				OutputStream fileOut = null;
				try {
					is = HttpClientUtils.getImageStream(imageUrl);
					fileOut = new FileOutputStream(file);
					byte[] b = new byte[1024];
					int len = 0;
					while ((len = is.read(b)) >= 0) {
						fileOut.write(b, 0, len);
					}
					ContentValues values = new ContentValues();
					values.put("region", city);
					values.put("url", imageUrl);
					values.put("name", file.getName());
					values.put("remarks", "");
					// dayType is the single last character of the URL.
					values.put("dayType", imageUrl.charAt(imageUrl.length() - 1) + "");
					citycardMgr.insert(values, "city_card");
				} catch (Exception e) {
					e.printStackTrace();
				    // Any failure while fetching, copying or inserting returns DOWNLOAD_ERROR at
				    // once, so the URLs after it in params are not processed.
				    return DOWNLOAD_ERROR;
				} finally {
					try {
						if(fileOut!=null){
							fileOut.close();
						}
						if(is!=null){
							is.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
						return DOWNLOAD_ERROR;
					}
				}
			} else {
				ContentValues values = new ContentValues();
				values.put("region", city);
				values.put("url", imageUrl);
				values.put("name", file.getName());
				values.put("remarks", "");
				values.put("dayType", imageUrl.charAt(imageUrl.length() - 1) + "");
				citycardMgr.insert(values, "city_card");
			}

			/**
			 * 模糊图片保存到文件名+b的本地文件中。
			 */
			File file_blur = new File(citycardDir, imageUrl.substring(
					imageUrl.lastIndexOf("/") + 1, imageUrl.length()) + "b");
			boolean needDownloadblur = true;
			if (!file_blur.exists()) {
				try {
					file_blur.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				long size = 0;
				if (file_blur.isFile()) {
					size = file_blur.length();
				}
				if (size > 0) {
					needDownloadblur = false;
				}
			}
			LogUtil.w(TAG, "doInBackground()处理模糊图片-->needBlur="
					+ needDownloadblur + "; fileSize="
					+ file_blur.length() + "; file=" + file_blur.getPath());

			/**
			 * 如果不需要重新生成这个模糊图片，则不处理，否则进行模糊化操作并生成本地文件
			 */
			if (needDownloadblur) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The source is decoded at half width and height before it is blurred with radius
				// 15 and saved as PNG.
				options.inSampleSize = 2;
				options.inPurgeable = true;
				options.inInputShareable = true;
				Bitmap mBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),
						options);
				// If decoding yields nothing, for example from an empty file, no blur is written,
				// and the empty blur file makes the next run try again. Blur errors are only
				// logged and never change the task result.
				if (mBitmap != null) {
					try {
						Bitmap mBlurBmp = ImageUtil.fastblur(mContext,
								mBitmap, 15.0f);
						FileOutputStream out = new FileOutputStream(file_blur);
						mBlurBmp.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.flush();
						out.close();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		return DOWNLOAD_SUCCESS;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (!isCancelled()) {
			PreferencesUtil preUtil = PreferencesUtil
					.getInstance(mContext);
			// The flag keyed by "initCityCard" plus the region lets the refresh broadcast go out
			// only on the first successful run for that region. Later successes update the cache
			// silently.
			if (result == DOWNLOAD_SUCCESS
					&& !preUtil.getBoolean("initCityCard" + mRegion, false)) {
				/**
				 * 通知主界面更新动画。
				 */
				mContext.sendBroadcast(new Intent(
						"action_update_weather_anim"));
				preUtil.putBoolean("initCityCard" + mRegion, true);
				LogUtil.e(TAG, "onPostExecute()  发送刷新天气页面的广播。。。");
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

}
