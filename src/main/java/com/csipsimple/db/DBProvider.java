package com.csipsimple.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.csipsimple.api.SipProfile;

/**
 * The accounts content provider, over SQLite.
 */
public class DBProvider extends ContentProvider {

	public final static String[] ACCOUNT_FULL_PROJECTION = { SipProfile.FIELD_ID, SipProfile.FIELD_USERNAME };

	private static final String ACCOUNTS_TABLE_NAME = "accounts";

	private SQLiteOpenHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new SQLiteOpenHelper(getContext(), "com.jalverex.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + ACCOUNTS_TABLE_NAME + " (" + SipProfile.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ SipProfile.FIELD_USERNAME + " TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/**
	 * The selection, narrowed to the account of the uri when it names one.
	 */
	private static String where(Uri uri, String selection) {
		if (uri.getPathSegments().size() < 2) {
			return selection;
		}
		String byId = SipProfile.FIELD_ID + "=" + ContentUris.parseId(uri);
		return selection == null ? byId : byId + " AND (" + selection + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mOpenHelper.getReadableDatabase().query(ACCOUNTS_TABLE_NAME, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowId = mOpenHelper.getWritableDatabase().insert(ACCOUNTS_TABLE_NAME, null, values);
		return rowId < 0 ? null : ContentUris.withAppendedId(SipProfile.ACCOUNT_URI, rowId);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
