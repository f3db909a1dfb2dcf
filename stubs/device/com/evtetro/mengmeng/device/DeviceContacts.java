// Stand-in for the device's contacts provider (authority "com.android.contacts"), which Robolectric lacks. Own code:
// it answers the query of phone numbers (Phone.CONTENT_URI) with the asked columns of contact_id, display_name and
// data1 (the number as typed), sorted by name when an order is asked. register(..) puts in made-up contacts.
package com.evtetro.mengmeng.device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.robolectric.Robolectric;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class DeviceContacts extends ContentProvider {
	private static final String[] COLUMNS = { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER };
	private final List<Object[]> rows = new ArrayList<>();

	/** Registers the provider with made-up contacts given as name, number, name, number, ... */
	public static void register(String... namesAndNumbers) {
		DeviceContacts p = Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
		for (int i = 0; i + 1 < namesAndNumbers.length; i += 2) {
			p.rows.add(new Object[] { (long) (i / 2 + 1), namesAndNumbers[i], namesAndNumbers[i + 1] });
		}
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// Other URIs give null here, unlike the real provider.
		if (!Phone.CONTENT_URI.equals(uri)) {
			return null;
		}
		String[] columns = projection == null ? COLUMNS : projection;
		List<Object[]> sorted = new ArrayList<>(rows);
		// Any order sorts by name; selection and args are ignored, unlike the real provider.
		if (sortOrder != null) {
			sorted.sort(Comparator.comparing(r -> (String) r[1]));
		}
		MatrixCursor cursor = new MatrixCursor(columns);
		for (Object[] r : sorted) {
			Object[] row = new Object[columns.length];
			for (int c = 0; c < columns.length; c++) {
				int k = Arrays.asList(COLUMNS).indexOf(columns[c]);
				row[c] = k < 0 ? null : r[k];
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return Phone.CONTENT_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
