/*
 * Copies a view's drawn content into a bitmap and saves it as a JPEG at quality 100, named by the
 * current time in milliseconds. The file goes to a folder on external storage when that is
 * mounted, otherwise to the app's files directory, and the saved path is returned.
 */
package com.obvalin.mobileframe.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class ScreenShotUtil {

	public static String takeScreenShot(Context ctx, View view) {
		File file = null;
		try {
			view.setDrawingCacheEnabled(true);
			// The copy is made before the drawing cache is disabled, because disabling it destroys
			// the cached bitmap.
			Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
			view.setDrawingCacheEnabled(false);

			File path;
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				path = new File(Environment.getExternalStorageDirectory()
						.getPath() + "/" + "xxxxxx" + "/pic/");
			} else {
				path = new File(ctx.getFilesDir().getPath());
			}
			if (!path.exists()) {
				path.mkdirs();
			}

			file = new File(path.getPath(), System.currentTimeMillis() + ".jpg");
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();

			FileOutputStream fOut = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.flush();
			} finally {
				fOut.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The result is null only when an exception happens before the File object is created; a
		// failure during the write still returns the path.
		return file == null ? null : file.getPath();
	}

}
