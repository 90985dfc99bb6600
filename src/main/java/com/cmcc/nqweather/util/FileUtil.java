/*
 * Removes saved screenshots and cache files, and resolves picked-file Uris to local paths.
 * delScreenshots and deleteCacheFile both walk the directories from getScreenshotDirs;
 * deleteCacheFile also empties the internal and external caches through the recursive
 * deleteChildren. getPathFromUri may copy content into the cache's "picked" folder, which a later
 * deleteCacheFile clears.
 */
package com.cmcc.nqweather.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具类：截图与缓存的清理、由Uri取文件路径
 */
public class FileUtil {

	private static final String TAG = "FileUtil";

	/**
	 * 截图目录：SD卡上的 /nqweather/screenshots，没有SD卡时的 /data/data/包名/screenshots 和缓存目录下的 screenshots
	 */
	private static File[] getScreenshotDirs(Context context) {
		// Directories that do not exist are harmless: listFiles returns null for them, and both
		// callers skip a null list.
		return new File[] {
				new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/nqweather/screenshots/"),
				new File(context.getApplicationInfo().dataDir, "screenshots"),
				new File(context.getCacheDir(), "screenshots") };
	}

	/**
	 * 删除分享时保存的截图（首页退出时调用）
	 */
	public static void delScreenshots(Context context) {
		for (File dir : getScreenshotDirs(context)) {
			File[] files = dir.listFiles();
			if (files == null) {
				continue;
			}
			for (File file : files) {
				// Only plain files are removed here; subdirectories are left in place.
				if (file.isFile() && !file.delete()) {
					LogUtil.e(TAG, "delScreenshots: cannot delete " + file);
				}
			}
		}
	}

	/**
	 * 清空缓存：应用缓存目录（图片、城市名片、语音等）和截图，全部删掉时返回true
	 */
	public static boolean deleteCacheFile(Context context) {
		boolean ok = deleteChildren(context.getCacheDir());
		File externalCache = context.getExternalCacheDir();
		if (externalCache != null) {
			// Using &= rather than && keeps clearing the remaining directories after one failure,
			// while still reporting false.
			ok &= deleteChildren(externalCache);
		}
		for (File dir : getScreenshotDirs(context)) {
			ok &= deleteChildren(dir);
		}
		return ok;
	}

	/** 删除目录下的所有文件和子目录（目录本身保留），目录不存在时算成功 */
	private static boolean deleteChildren(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return true;
		}
		boolean ok = true;
		for (File file : files) {
			if (file.isDirectory()) {
				// Children are emptied first because File.delete removes a directory only when it
				// is empty. A failure is recorded, but the loop goes on.
				ok &= deleteChildren(file);
			}
			if (!file.delete()) {
				LogUtil.e(TAG, "deleteCacheFile: cannot delete " + file);
				ok = false;
			}
		}
		return ok;
	}

	/**
	 * 由选择文件返回的Uri取本地文件路径：file开头的直接取路径；content开头的先查媒体库的路径，
	 * 查不到时把内容复制到缓存目录再返回复制的路径。都取不到时返回空串。
	 */
	public static String getPathFromUri(Activity activity, Uri uri) {
		if (uri == null) {
			return "";
		}
		// A file Uri already carries the filesystem path.
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			return "";
		}
		ContentResolver resolver = activity.getContentResolver();
		String name = null;
		Cursor cursor = null;
		try {
			// A null projection returns all columns, so both DATA and DISPLAY_NAME can be looked
			// up by index.
			cursor = resolver.query(uri, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (dataIndex >= 0) {
					String path = cursor.getString(dataIndex);
					// The media-store path is used only if that file exists; otherwise the content
					// is copied.
					if (StringUtil.isNotEmpty(path) && new File(path).exists()) {
						return path;
					}
				}
				int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
				if (nameIndex >= 0) {
					name = cursor.getString(nameIndex);
				}
			}
		} catch (Exception e) {
			// Query errors are only logged, and control falls through to the copy.
			LogUtil.e(TAG, "getPathFromUri: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (StringUtil.isEmpty(name)) {
			// With no display name, a timestamp name such as "file" plus the current milliseconds
			// is used.
			name = "file" + System.currentTimeMillis();
		}
		File dir = new File(activity.getCacheDir(), "picked");
		dir.mkdirs();
		// getName drops any directory part of the display name, so "a/b.jpg" is written as
		// picked/b.jpg. A copy with the same name is overwritten.
		File copy = new File(dir, new File(name).getName());
		InputStream in = null;
		OutputStream out = null;
		try {
			in = resolver.openInputStream(uri);
			if (in == null) {
				return "";
			}
			out = new FileOutputStream(copy);
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at end of stream, which ends the loop.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return copy.getAbsolutePath();
		} catch (IOException e) {
			LogUtil.e(TAG, "getPathFromUri: " + e);
			return "";
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
