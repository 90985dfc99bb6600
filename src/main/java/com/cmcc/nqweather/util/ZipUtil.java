/*
 * Extracts the entries of a ZIP archive into a target directory, creating the directory if it does
 * not exist. The File overload opens a FileInputStream and hands it to the stream overload, then
 * closes that stream itself. The stream overload walks the entries in archive order and resolves
 * each against the target directory. It writes an entry only if its canonical path stays inside
 * that directory. Exceptions are printed and swallowed, so callers get no failure signal.
 */
package com.cmcc.nqweather.util;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

	public static void unCompress(Context context, InputStream zipFileStream,
			File toDirectory) {
		ZipInputStream zipIn = null;
		try {
			if (!toDirectory.exists()) {
				toDirectory.mkdirs();
			}
			zipIn = new ZipInputStream(new BufferedInputStream(
					zipFileStream));
			ZipEntry zipEntry = null;
			// getNextEntry positions the stream at the start of the next entry's data; a thrown
			// exception here or while writing ends the whole extraction, because the catch sits
			// outside the loop.
			while ((zipEntry = zipIn.getNextEntry()) != null) {
				if (zipEntry.isDirectory()) {
					File dir = new File(toDirectory, zipEntry.getName());
					if (isInside(toDirectory, dir)) {
						// mkdir creates a single level, so a nested directory entry is created
						// only if its parent already exists.
						dir.mkdir();
					}
					continue;
				}
				String entryName = zipEntry.getName();
				File toFile = new File(toDirectory, entryName);
				if (!isInside(toDirectory, toFile)) {
					continue;
				}
				OutputStream os = null;
				try {
					// An existing file at this path is overwritten.
					os = new FileOutputStream(toFile);
					byte[] b = new byte[54];
					int len;
					// read returns -1 at the end of the current entry, not the end of the archive,
					// so each loop copies exactly one entry.
					while ((len = zipIn.read(b)) != -1) {
						os.write(b, 0, len);
					}
					os.flush();

				} finally {
					if (os != null)
						os.close();
				}
			}
			zipIn.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (zipIn != null)
				try {
					zipIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	// Entries whose path leaves the target directory (e.g. "../") are skipped
	private static boolean isInside(File directory, File file)
			throws IOException {
		// The trailing separator stops a sibling prefix from matching: with target /data/out, the
		// path /data/outside/x fails because it does not start with /data/out/.
		String dirPath = directory.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(dirPath);
	}

	public static void unCompress(Context context, File zipFile,
			File toDirectory) {

		InputStream fileIn = null;
		try {
			if (!toDirectory.exists()) {
				toDirectory.mkdirs();
			}
			fileIn = new FileInputStream(zipFile);

			unCompress(context, fileIn, toDirectory);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileIn != null)
				try {
					fileIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

}
