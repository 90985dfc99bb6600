package com.cmcc.nqweather;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Test stand-in for the phone book (authority "com.android.contacts"): the phone numbers of the
 * contacts added with add(), in the order of their sort keys, answered for any projection of the
 * columns a caller names (_id, display_name, data1 the number, sort_key, contact_id, photo_id,
 * lookup).
 */
public class FakeContacts extends ContentProvider {

	static final List<Object[]> ROWS = new ArrayList<Object[]>();

	/** A contact with one number; phone id and contact id are given in the order of adding. */
	static void add(String name, String number, String sortKey) {
		long id = ROWS.size() + 1;
		ROWS.add(new Object[] { id, name, number, sortKey, id, 0L, "lookup" + id });
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		String[] all = { ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
				ContactsContract.Contacts.Entity.LOOKUP_KEY };
		String[] columns = projection == null ? all : projection;
		List<Object[]> rows = new ArrayList<Object[]>(ROWS);
		rows.sort((a, b) -> ((String) a[3]).compareToIgnoreCase((String) b[3]));
		MatrixCursor c = new MatrixCursor(columns);
		for (Object[] r : rows) {
			Object[] out = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				for (int j = 0; j < all.length; j++) {
					if (all[j].equals(columns[i])) {
						out[i] = r[j];
					}
				}
			}
			c.addRow(out);
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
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
