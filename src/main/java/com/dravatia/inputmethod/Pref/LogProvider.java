/*
 * Serves one file, q9log.txt in the q9 folder of external storage, read only through a content
 * URI. Only openFile and getType do any work. Queries and inserts return null, and deletes and
 * updates report 0 rows, so the provider exposes nothing else.
 */
package com.dravatia.inputmethod.Pref;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hands the log file, read only, to the mail app that LogPreference opens; a file URI may not
 * leave the app.
 */
public class LogProvider extends ContentProvider {
	/**
	 * The URI that is handed out. openFile does not look at the URI it is given, so any URI of
	 * this authority opens the same file.
	 */
	static final Uri LOG = Uri.parse("content://com.dravatia.inputmethod.log/q9log.txt");

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The requested mode is not consulted and the descriptor is always read only. A missing
		// file makes open throw FileNotFoundException to the caller.
		return ParcelFileDescriptor.open(new File(Environment.getExternalStorageDirectory() + "/q9/q9log.txt"),
				ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// Every URI reports plain text, so the receiving app can treat the attachment as text.
		return "text/plain";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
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
