/*
 * Answers contact lookups from a static list of rows. install fills the list and registers this
 * class under the contacts authority through Robolectric. Each query first waits on the busy latch
 * if one is set, then builds a cursor with exactly the requested columns. Any non-null selection
 * is treated as a match on the phone number given in args[0]. Writes are ignored: insert and
 * getType return null, and delete and update return 0.
 */
package com.gardavel.huddisplay;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.robolectric.Robolectric;

/** The phone's contacts, answered as Android's contacts provider answers Phone.CONTENT_URI. */
public class Contacts extends ContentProvider {

	/**
	 * Static, so the provider instance that Robolectric creates reads the rows that install
	 * stored.
	 */
	private static final List<String[]> rows = new ArrayList<String[]>();
	/** while set and not counted down, a query waits: it is still running */
	static CountDownLatch busy;

	/** the provider, holding these contacts: name, number, sort key, in that order */
	public static void install(String... contacts) {
		rows.clear();
		// Clears any latch left by an earlier test, so new queries do not block.
		busy = null;
		// The arguments come in groups of three; a count that is not a multiple of 3 makes
		// contacts[i + 1] or contacts[i + 2] go out of bounds.
		for (int i = 0; i < contacts.length; i += 3) {
			rows.add(new String[] { contacts[i], contacts[i + 1], contacts[i + 2] });
		}
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		try {
			if (busy != null) {
				busy.await();
			}
		} catch (InterruptedException e) {
			// query cannot throw a checked exception, so an interrupt during the wait is rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
		MatrixCursor cursor = new MatrixCursor(projection);
		for (String[] row : rows) {
			// Only the number is compared, whatever the selection text says; for example, args[0]
			// = "13800138000" keeps only rows with that exact number.
			if (selection != null && !row[1].equals(args[0])) {
				continue;
			}
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				// Any column other than the display name or the number receives the sort key.
				values[i] = Phone.DISPLAY_NAME.equals(projection[i]) ? row[0] : Phone.NUMBER.equals(projection[i]) ? row[1] : row[2];
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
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
