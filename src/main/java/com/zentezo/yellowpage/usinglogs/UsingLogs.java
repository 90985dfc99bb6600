/*
 * Static event methods build pipe-separated lines, and writeToFile appends each line to a log file
 * in the app files directory. writeToFile reopens the shared static stream on every call. An
 * instance from getInstance does the upload: doUploading checks the saved timestamp, then reads
 * all lines joined by "^|&", signs the request and posts it through HttpUtils. The writes and the
 * upload's read-and-trim steps lock on the same class object, so records added during an upload
 * are kept.
 */
package com.zentezo.yellowpage.usinglogs;

import android.content.Context;
import android.text.TextUtils;

import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.http.HttpUtils;
import com.zentezo.yellowpage.main.App;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.zentezo.yellowpage.utils.TelephonyUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Appends one pipe-separated event line per call to using_logs.log in the app files dir. Once a
 * day has passed, it uploads the lines and removes the uploaded lines if the upload succeeds.
 */
public class UsingLogs {

	/**
	 * Created on the first getInstance call; the context from that first call is the one kept.
	 */
	private static UsingLogs mInstance;
	private HttpUtils httpUtils;
	/**
	 * Holds the response of the most recent upload.
	 */
	private String result;
	private String accessSecretKey = "YOUR_ACCESS_SECRET_KEY";
	private Context context;
	private YellowPageSharePreferences ypPreferences;

	public static String logFile = "using_logs.log";
	/**
	 * Shared by every write and replaced each time writeToFile reopens the file.
	 */
	public static FileOutputStream fileoutput = null;// you must create file
													// before initialize it
	private static final String SEPARATOR = "|";

	private UsingLogs(Context c) {
		this.context = c;
		// Preferences come from the application context, not from c.
		ypPreferences = YellowPageSharePreferences.getInstance(App
				.getAppContext());

	}

	// 页面访问事件
	public static void pageStateEvent(String currentPage, String id,
			String lastPage, String content) {

		// Line layout: currentPage|loaded|id|lastPage|page extras|time. For example, "searchpage"
		// with id null, lastPage "firstpage" and content "taxi" gives
		// "searchpage|loaded||firstpage|taxi|<time>".
		StringBuilder sb = new StringBuilder();

		sb.append(currentPage).append(SEPARATOR);
		sb.append("loaded").append(SEPARATOR);
		// An empty or null id becomes an empty field, so the field positions stay the same.
		if (TextUtils.isEmpty(id)) {
			sb.append("").append(SEPARATOR);

		} else {
			sb.append(id).append(SEPARATOR);
		}
		if (TextUtils.isEmpty(lastPage)) {
			sb.append("").append(SEPARATOR);
		} else {
			sb.append(lastPage).append(SEPARATOR);
		}

		// 首页日志规则
		if ("firstpage".equals(currentPage)) {
			sb.append(
					YellowPageSharePreferences.getInstance(App.getAppContext())
							.provinceGetfromSPs()).append("|");
			sb.append(
					YellowPageSharePreferences.getInstance(App.getAppContext())
							.cityGetfromSPs()).append("|");

			sb.append(
					YellowPageSharePreferences.getInstance(App.getAppContext())
							.lonGetFromSPs()).append("|");
			sb.append(
					YellowPageSharePreferences.getInstance(App.getAppContext())
							.latGetFromSPs()).append("|");
		}

		// 搜索页面
		if ("searchpage".equals(currentPage)) {
			sb.append(content).append("|");
		}

		// 定位城市
		if ("servicepage".equals(currentPage)) {
			sb.append(
					YellowPageSharePreferences.getInstance(App.getAppContext())
							.locprovinceGetfromSPs()).append("|");
			sb.append(
					YellowPageSharePreferences.getInstance(App.getAppContext())
							.loccityGetfromSPs()).append("|");
			sb.append(
					YellowPageSharePreferences.getInstance(App.getAppContext())
							.lonGetFromSPs()).append("|");
			sb.append(
					YellowPageSharePreferences.getInstance(App.getAppContext())
							.latGetFromSPs()).append("|");
			sb.append("baidu").append("|");
		}
		sb.append(UsingCurrentTime());

		// Only these two pages put one more field after the time.
		if ("firstpage".equals(currentPage)||"servicepage".equals(currentPage)) {
			sb.append("|").append("android");
		}

		writeToFile(sb.toString());

	}

	// 添加快捷服务
	public static void quickSvcStateEvent(String currentPage,
			String[] quickSvcIds) {
		StringBuilder sb = new StringBuilder();
		// Example: ids {"a", null} give "page|addservice||a||<time>", with one field per id in
		// order.
		sb.append(currentPage).append(SEPARATOR);
		sb.append("addservice").append(SEPARATOR);
		sb.append("").append(SEPARATOR);

		for (int i = 0; i < quickSvcIds.length; i++) {
			if (TextUtils.isEmpty(quickSvcIds[i])) {
				sb.append("").append(SEPARATOR);
			} else {
				sb.append(quickSvcIds[i]).append(SEPARATOR);
			}
		}
		sb.append(UsingCurrentTime());
		writeToFile(sb.toString());

	}

	// 定位事件
	public static void locateEvent(String currentPage) {

		// Same fields as the service page extras, but with no field after the time.
		StringBuilder sb = new StringBuilder();
		sb.append(currentPage).append(SEPARATOR);
		sb.append("locate").append(SEPARATOR);
		sb.append("").append(SEPARATOR);
		sb.append(
				YellowPageSharePreferences.getInstance(App.getAppContext())
						.locprovinceGetfromSPs()).append("|");
		sb.append(
				YellowPageSharePreferences.getInstance(App.getAppContext())
						.loccityGetfromSPs()).append("|");

		sb.append(
				YellowPageSharePreferences.getInstance(App.getAppContext())
						.lonGetFromSPs()).append("|");
		sb.append(
				YellowPageSharePreferences.getInstance(App.getAppContext())
						.latGetFromSPs()).append("|");
		sb.append("baidu").append("|");
		sb.append(UsingCurrentTime());
		writeToFile(sb.toString());

	}

	// 切换城市
	public static void cityChooseEvent(String currentPage, String province,
			String city) {

		StringBuilder sb = new StringBuilder();
		sb.append(currentPage).append(SEPARATOR);
		sb.append("city_switch").append(SEPARATOR);
		sb.append("").append(SEPARATOR);
		// Province and city are appended as passed, without the empty check that pageStateEvent
		// uses for its id and lastPage fields.
		sb.append(province).append("|");
		sb.append(city).append("|");
		sb.append(UsingCurrentTime());
		writeToFile(sb.toString());

	}

	// 搜索事件
	public static void SearchEvent(String currentPage, String key) {
		StringBuilder sb = new StringBuilder();
		sb.append(currentPage).append(SEPARATOR);
		sb.append("search").append(SEPARATOR);
		sb.append("").append(SEPARATOR);
		sb.append(key).append("|");
		sb.append(UsingCurrentTime());
		writeToFile(sb.toString());

	}

	// 点击或滑动
	public static void clickCommonEvent(String currentPage, String operator,
			String id) {
		StringBuilder sb = new StringBuilder();
		sb.append(currentPage).append(SEPARATOR);
		// The caller's operator fills the action field that the other events set to a fixed word.
		sb.append(operator).append(SEPARATOR);
		sb.append(id).append(SEPARATOR);
		sb.append(UsingCurrentTime());
		writeToFile(sb.toString());

	}

	private static String UsingCurrentTime() {
		// A new formatter on each call means no SimpleDateFormat is shared between threads; it
		// gives local time to the second.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		return str;
	}

	/**
	 * 获取实例
	 * 
	 * @param context
	 *            上下文
	 * @return 返回日志操作实例
	 */
	public static UsingLogs getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new UsingLogs(context);
		}
		return mInstance;
	}

	/**
	 * 打开本地日志文件，不存在则先创建
	 */
	private static void openLocalFile() {
		// The previous stream is closed before a new one is opened on the same file.
		if (fileoutput != null) {
			try {
				fileoutput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		File file = new File(App.getAppContext().getFilesDir()
				+ "/" + logFile);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}

		try {
			// Append mode keeps the records already in the file.
			fileoutput = new FileOutputStream(file, true);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Being a static synchronized method, it locks UsingLogs.class, the same lock that
	 * uploadUsingLogs takes, so a write cannot fall between the upload's read and its length
	 * snapshot or during the trim.
	 */
	public static synchronized void writeToFile(String logs) {
		openLocalFile();
		try {

			fileoutput.write(logs.getBytes());
			// The newline ends each record, which is how readLine later splits the records.
			fileoutput.write("\n".getBytes());
			fileoutput.flush();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 若日志记录时间一天，则上传日志
	public void doUploading() {
		if (isStoreDate()) {
			uploadUsingLogs();
		}
	}

	// 判断存储日志是否超过一天
	private boolean isStoreDate() {
		// 24*60*60*1000 is 86,400,000 ms, so this is true once a full day has passed since the
		// saved time.
		if (System.currentTimeMillis() >= (ypPreferences.usingLogsDaysFromSPs() + 24 * 60 * 60 * 1000)) {// 记录超过1天
			return true;
		}
		return false;
	}

	// 上传成功后，删除记录日志
	private void doDeleteFile() {
		File file = new File(context.getFilesDir()
				+ "/" + logFile);
		if (file.exists()) {
			file.delete();
		}
	}

	// Removes the first uploadedLength bytes and keeps any records written after the read.
	private void doDeleteUploaded(long uploadedLength) {
		File file = new File(context.getFilesDir()
				+ "/" + logFile);
		// If the file is no longer than what was uploaded, nothing was written since, so the whole
		// file is removed. Example: 500 bytes were uploaded and the file is now 620, so the last
		// 120 bytes are moved to the front and the file becomes 120 bytes.
		if (file.length() <= uploadedLength) {
			doDeleteFile();
			return;
		}
		try {
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			try {
				byte[] rest = new byte[(int) (raf.length() - uploadedLength)];
				raf.seek(uploadedLength);
				raf.readFully(rest);
				// Truncating before the write makes the file end right after the kept bytes.
				raf.setLength(0);
				raf.seek(0);
				raf.write(rest);
			} finally {
				raf.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 上传日志
	public void uploadUsingLogs() {
		String logs;
		long uploadedLength;
		// The read and the length are taken under the class lock so that the byte count matches
		// the read text; lines appended later lie past uploadedLength.
		synchronized (UsingLogs.class) {
			logs = readLogsFromFile(UsingLogs.logFile);
			uploadedLength = new File(context.getFilesDir() + "/" + logFile).length();
		}
		if (!TextUtils.isEmpty(logs)) {
			String deviceId = ApplicationUtils.getUUID(context);
			// A random id for each upload, also included in the signed string.
			String id = "" + new Random().nextInt();
			String singnature = "";
			try {
				// SHA-1 over the device id, request id, type and key, joined with no separator
				// between the pairs.
				singnature = ApplicationUtils.sha1("device_id=" + deviceId
						+ "id=" + id + "type=yellowpage" + accessSecretKey);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			String mobile_num = TelephonyUtils.getDevicePhoneNumber();
			httpUtils = new HttpUtils();
			result = httpUtils.uploadBILogs(logs, singnature, deviceId, id,
					mobile_num);

			String success = null;
			// A null or empty response leaves the file and the timestamp as they are, so the next
			// doUploading tries again.
			if (result != null && !"".equals(result)) {
				// 解析json
				JSONObject object;
				try {
					object = new JSONObject(result);
					// A missing or null "result" leaves success null, which counts as a failed
					// upload.
					if (!object.isNull("result")) {
						success = object.getString("result");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The uploaded lines are removed only when the JSON result is "1". Otherwise the lines stay
				// and are sent again with later records next time.
				if ("1".equals(success)) {
					// 删除已上传的记录
					synchronized (UsingLogs.class) {
						doDeleteUploaded(uploadedLength);
					}
					// The time is saved only after a successful upload, so the one-day wait starts
					// again from here.
					ypPreferences.usingLogsDaysSave2SPs(System.currentTimeMillis());
				}
			}
		}

	}

	/**
	 * Returns null when the file does not exist. Otherwise it joins the lines with "^|&" and drops
	 * the last three characters: lines "a" and "b" give "a^|&b^|&", which becomes "a^|&b".
	 */
	private String readLogsFromFile(String fileName) {
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		String content = null;

		try {
			File file = new File(context.getFilesDir()
					+ "/" + fileName);

			if (!file.exists()) {
				return content;
			}
			reader = new BufferedReader(new FileReader(file));
			String tempString = null;

			// 每行日志之间以 "^|&" 连接
			while ((tempString = reader.readLine()) != null) {
				sb.append(tempString).append("^|&");
			}
			// 去掉末尾多余的连接符
			sb.delete(sb.length() - 3, sb.length());
			reader.close();
			content = sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		return content;
	}

}
