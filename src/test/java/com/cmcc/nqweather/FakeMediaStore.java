package com.cmcc.nqweather;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Test stand-in for the system's media provider (authority "media"): a picked picture's content URI
 * answers its file path in the DATA column, as the gallery's provider does.
 */
public class FakeMediaStore extends ContentProvider {

	static final Map<Uri, String> FILES = new HashMap<Uri, String>();

	/** A content URI of the media provider for this file. */
	static Uri add(String path) {
		Uri uri = Uri.parse("content://media/external/images/media/" + (FILES.size() + 1));
		FILES.put(uri, path);
		return uri;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		if (FILES.containsKey(uri)) {
			c.addRow(new Object[] { FILES.get(uri) });
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
