/*
 * Gives read access to a SQLite database of almanac entries keyed by date, which ships as a zip in
 * the app assets. Building a helper extracts the zip once per process into the app's databases
 * directory. It then wraps that directory in a SQLiteOpenHelper that opens the extracted lunar.db
 * without creating or upgrading anything. queryLunarData gets a fresh handle through getInstance,
 * looks up one row by its date key, copies the columns into a LunarObject and closes everything
 * before returning.
 */
package com.cmcc.nqweather.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.cmcc.nqweather.model.LunarObject;
import com.cmcc.nqweather.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压该数据库。
 * 
 * @category 解压数据库数据，并取出所需要的数据
 */
public class LunarDBHelper {
	private LunarDB mLunarDb;
	private Context mContext;
	
	public static final String TABLE_NAME = "lunar";
	
	/*数据库文件名称*/
	private static final String DATABASE_NAME = "lunar.db";
	/*数据库压缩文件名称*/
	private static final String DATABASE_FILE = "lunar.zip";
	/*数据库版本*/
	private static final int VERSION = 1;
	
	public static final String COL_DATE = "_Date";
	public static final String COL_MRTSZF = "MRTSZF";
	public static final String COL_WX = "WX";
	public static final String COL_CH = "CH";
	public static final String COL_PZBJ = "PZBJ";
	public static final String COL_YI = "Yi";
	public static final String COL_JI = "Ji";
	public static final String[] COLUMNS = {
		COL_DATE, COL_MRTSZF, COL_WX, COL_CH, COL_PZBJ, COL_YI, COL_JI
	};
	
	/*解压状态，如果是已解压，不做任何操作*/
	private static boolean mIsUnzip = false;
	
	public LunarDBHelper(Context context) {
		this.mContext = context;
		
		// Sibling of getFilesDir(), i.e. the databases folder under the app data directory, which
		// is where SQLiteOpenHelper looks for DATABASE_NAME by default.
		File f = new File(mContext.getFilesDir().getParentFile(), "databases");
		/*判定是否解压了数据库文件*/
		if (!mIsUnzip) {
			try {
				// The flag is static, so after one success later helpers in the same process skip
				// extraction. A thrown IOException or a false result leaves it false, and the next
				// constructor tries again.
				mIsUnzip = unZip(context.getAssets().open(DATABASE_FILE), null, 
						f.getAbsolutePath());
				LogUtil.d(getClass().getSimpleName(), "unzip state: " + mIsUnzip);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		mLunarDb = new LunarDB(context);
	}
	
	/**
	 * 提供一个统一的获取数据库对象的方法
	 * 
	 * @return
	 */
	public static SQLiteDatabase getInstance(Context context) {
		LunarDBHelper instance = new LunarDBHelper(context);
		// Each call builds a new helper and opens a new database handle, which the caller must
		// close.
		return instance.mLunarDb.getReadableDatabase();
	}
	
	/**
	 * 解压压缩文件
	 * 
	 * @param input		输入流
	 * @param zipDirectory		<精确到处理文件夹内的文件>文件夹路径，为空表示解压所有文件
	 * @param destPath		解压文件的路径
	 * @return 全部条目解压完成时返回true
	 */
	private boolean unZip(InputStream input, String zipDirectory, final String destPath) {
		// Stays false unless every entry was read without an exception; on an IO failure, files
		// already written stay on disk.
		boolean flag = false;
		ZipInputStream zipIS = null;
		
		try {
			zipIS = new ZipInputStream(input);
			ZipEntry entry;
			String entryName;
			
			while ((entry = zipIS.getNextEntry()) != null) {
				entryName = entry.getName();
				
				/*只处理指定文件夹内的文件*/
				if (!TextUtils.isEmpty(zipDirectory)) {
					if (entryName.startsWith(zipDirectory)) {
						// Only the last path segment is kept, so entries from subfolders of
						// zipDirectory all land flat in destPath/zipDirectory.
						String fileName = entryName.substring(entryName.lastIndexOf("/") + 1);
						
						File updir = new File(destPath, zipDirectory);
						updir.mkdirs();
						File file1 = new File(updir.getAbsolutePath(), fileName);
						
						FileOutputStream o = new FileOutputStream(file1);
						byte[] buffer = new byte[1024];
						int len;
						// read returns -1 at the end of the current entry, not the whole archive,
						// so this loop copies exactly one entry.
						while((len = zipIS.read(buffer)) != -1) {
							o.write(buffer, 0, len);
						}
						o.flush();
						o.close();
					}
				} else {
					/*目录*/
					String folderName = entryName.substring(0, entryName.lastIndexOf("/") + 1);
					String fileName = entryName.substring(entryName.lastIndexOf("/") + 1);
					
					// updir is destPath plus the entry's folder part: entry "data/lunar.db" gives
					// folderName "data/" and the file destPath/data/lunar.db. A top-level
					// "lunar.db" gives an empty folderName and lands directly in destPath.
					File updir = new File(destPath, folderName);
					updir.mkdirs();
					File file1 = new File(updir.getAbsolutePath(), fileName);
					
					FileOutputStream o = new FileOutputStream(file1);
					byte[] buffer = new byte[1024];
					int len;
					while((len = zipIS.read(buffer)) != -1) {
						o.write(buffer, 0, len);
					}
					o.flush();
					o.close();
				}
				
				zipIS.closeEntry();
			}
			flag = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (zipIS != null)
					zipIS.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return flag;
	}
	
	/**
	 * Matches _Date exactly, so date must be written like the stored keys; returns null when no
	 * row matches, and reads only the first row when several share the date.
	 */
	public static LunarObject queryLunarData(Context context, final String date) {
		SQLiteDatabase database = LunarDBHelper.getInstance(context);
		/*query*/
		Cursor cursor = database.query(TABLE_NAME, COLUMNS, COL_DATE + "=?", new String[]{date}, null, null, null);
		LunarObject object;
		
		/*有数据，则统一进行存储操作*/
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			
			object = new LunarObject();
			object.date = cursor.getString(cursor.getColumnIndex(COL_DATE));
			object.meiritaishenzhanfang = cursor.getString(cursor.getColumnIndex(COL_MRTSZF));
			object.wuxing = cursor.getString(cursor.getColumnIndex(COL_WX));
			object.chong = cursor.getString(cursor.getColumnIndex(COL_CH));
			object.pengzubaiji = cursor.getString(cursor.getColumnIndex(COL_PZBJ));
			object.yi = cursor.getString(cursor.getColumnIndex(COL_YI));
			object.ji = cursor.getString(cursor.getColumnIndex(COL_JI));
			
			// Cursor and database are closed on both branches because getInstance opened a handle
			// just for this query.
			cursor.close();
			database.close();
		} else {
			cursor.close();
			database.close();
			
			object = null;
		}
		return object;
	}
	
	/**
	 * Schema and data come from the extracted file, so onCreate and onUpgrade do nothing.
	 */
	private class LunarDB extends SQLiteOpenHelper {

		public LunarDB(Context context) {
			super(context, DATABASE_NAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
		
	}
}
