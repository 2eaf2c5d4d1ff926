/*
 * Answers contact queries from a static list of name/number pairs: fill replaces the list and
 * registers this provider under the contacts authority, and query builds a new cursor from the
 * list on each call.
 */
package yx.nianjia.com.cn;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Stand-in of the phone's address book (the contacts provider): the names and numbers a test puts in. */
public class PhoneContacts extends ContentProvider {
	/**
	 * Static, so every provider instance Robolectric creates sees the same pairs; fill clears it
	 * so no earlier test's pairs remain.
	 */
	private static final List<String[]> entries = new ArrayList<>();

	/** Puts these name/number pairs into the phone's address book. */
	static void fill(String... nameNumber) {
		entries.clear();
		// Reads the arguments two at a time, so an odd last argument has no partner and is
		// dropped; three arguments give one pair.
		for (int i = 0; i + 1 < nameNumber.length; i += 2)
			entries.add(new String[] { nameNumber[i], nameNumber[i + 1] });
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The uri, selection and sort order are ignored, so every pair becomes a row. A column
		// named as the phone number gets the number and any other column gets the name. A
		// projection of display name and number therefore yields ("张三", "139-0000-1111"). The
		// projection must be non-null because its length is read.
		MatrixCursor cursor = new MatrixCursor(projection);
		for (String[] entry : entries) {
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++)
				row[i] = ContactsContract.CommonDataKinds.Phone.NUMBER.equals(projection[i]) ? entry[1] : entry[0];
			cursor.addRow(row);
		}
		return cursor;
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
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
