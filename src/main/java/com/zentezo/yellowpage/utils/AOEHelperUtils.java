/*
 * Gives the app a stable device id. It looks first in shared preferences, then in a backup file on
 * external storage named after the phone's device id, and otherwise generates a random UUID.
 * getAndSaveDevice_id does the lookup and passes the result to saveDevice_id, which writes
 * preferences at once and the backup file on a separate thread. Reads and writes share the path
 * from getDevice_ID_SDFileObj, so the backup is found again only while getIMEI returns the same
 * value.
 */
package com.zentezo.yellowpage.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * 设备id的获取与保存，保存在SharedPreferences中，并在sd卡上备份
 */
public class AOEHelperUtils {
	public static String AOIDATA = "AoiData";
	public static final String UUID_BACKUP_PATH = Environment.getExternalStorageDirectory().toString() + "/data/";
	public static final String DEVICE_ID = "device_id";
	/**
	 * Longest backup content accepted as an id. A random UUID string is 36 characters, so anything
	 * over 40 is treated as dirty data and replaced.
	 */
	public static final int UUID_MAX_LENGTH = 40;
	
	@SuppressWarnings("deprecation")
	public static SharedPreferences getSharedPreferences(Context context,
			String name, int mode) {

		SharedPreferences mSP;
		// SDK levels above 10 open the file with MODE_MULTI_PROCESS so that other processes reload
		// fresh values; older levels use MODE_PRIVATE.
		if (Build.VERSION.SDK_INT > 10) {
			mSP = context.getSharedPreferences(name,
					Context.MODE_MULTI_PROCESS);
		} else {
			mSP = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		}
		return mSP;
	}

	/**
	 * sd卡权限是否打开，若没有打开返回uuid
	 */
	public static String getAndSaveDevice_id(Context context) {
		boolean needSave_sd = false;
		String uuid = getSharedPreferences(context, AOIDATA,
				Context.MODE_PRIVATE).getString(DEVICE_ID, "");
		// 存储Device_id以imei为唯一文件名
		File fileDeviceId = getDevice_ID_SDFileObj(context);
		if (uuid == null || uuid.equals("")) {
			// sp中不存在
			// 获取权限
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// sd创建文件判断文件的内容
				try {
					// A missing backup file is created empty and flagged, so the new UUID
					// generated below is written into it.
					if (!(fileDeviceId.exists())) {
						fileDeviceId.getParentFile().mkdirs();
						fileDeviceId.createNewFile();
						needSave_sd = true;
					} else {
						uuid = getDevice_idFromSD(context);
						// A failed read comes back as an empty string, which, like an over-long
						// value, forces a fresh UUID and a rewrite.
						if (uuid == null || uuid.equals("")
								|| uuid.length() > UUID_MAX_LENGTH) {
							// sd读取失败或者文件存在但内容为null或为空状态,文件中有脏数据
							needSave_sd = true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					needSave_sd = true;
				}
				// sd 读取失败，用uuid存储
				// 存储失败用uuid产生一个id
				if (needSave_sd) {
					uuid = UUID.randomUUID().toString();
				}
			} else {
				// 没有sd卡权限或者其他原因获取权限失败，用uuid产生一个id
				uuid = UUID.randomUUID().toString();
			}
			// Preferences are always written on this path, but the backup file only when
			// needSave_sd is set. That flag stays false when storage is not mounted, so the id
			// then lives in preferences alone.
			saveDevice_id(true, needSave_sd, uuid, fileDeviceId, context);
		} else {
			// sp中存在
			saveDevice_id(false, true, uuid, fileDeviceId, context);
		}
		return uuid;
	}

	/**
	 * 读取sd卡中备份的设备id，读取失败返回空串
	 */
	public static String getDevice_idFromSD(Context context) {
		FileInputStream in = null;
		StringBuffer sb = new StringBuffer();
		try {
			File fileDeviceId = getDevice_ID_SDFileObj(context);
			in = new FileInputStream(fileDeviceId);
			// Reads in 128-byte chunks and decodes each chunk with the platform default charset.
			byte[] tempbytes = new byte[128];
			int byteread = 0;
			while ((byteread = in.read(tempbytes)) != -1) {
				sb.append(new String(tempbytes, 0, byteread));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a missing file, yields an empty string rather than null.
			return "";
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * 
	 * @param tempstr
	 * @param fileDeviceId
	 * @param context
	 */
	private static void saveDevice_id(boolean needSave_sp, boolean needSave_sd,
			final String tempstr, final File fileDeviceId, Context context) {
		// commit writes synchronously, so the id is stored before getAndSaveDevice_id returns.
		if (needSave_sp) {
			getSharedPreferences(context, AOIDATA, Context.MODE_PRIVATE).edit()
					.putString(DEVICE_ID, tempstr).commit();
		}
		// The file is written on a new thread and replaces any earlier content; failures are only
		// logged, so the caller never learns whether the backup succeeded.
		if (needSave_sd) {
			// 读写sd 卡，另开子线程去回写sd

			new Thread() {
				@Override
				public void run() {
					FileOutputStream out = null;
					try {
						if (!(fileDeviceId.exists())) {
							fileDeviceId.getParentFile().mkdirs();
							fileDeviceId.createNewFile();
						}
						out = new FileOutputStream(fileDeviceId);
						out.write(tempstr.getBytes());
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						try {
							if(out != null){
								out.close();	
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				};
			}.start();

		}

	}

	/**
	 * 获取文件对象
	 */
	public static File getDevice_ID_SDFileObj(Context context) {
		// The file sits under the external storage root in data/com.zentezo.yellowpage/ and is
		// named by getIMEI's value.
		return new File(UUID_BACKUP_PATH + "com.zentezo.yellowpage/"
				+ getIMEI(context));
	}

	public static String getIMEI(Context context) {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.getDeviceId();
	}
}
