package com.csipsimple.api;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * A SIP account as stored by the accounts provider.
 */
public class SipProfile {

	public static final long INVALID_ID = -1;

	public static final String FIELD_ID = "id";
	public static final String FIELD_USERNAME = "username";

	public static final Uri ACCOUNT_URI = Uri.parse("content://com.jalverex.db/accounts");

	public long id = INVALID_ID;
	public String username;

	public SipProfile() {
	}

	public SipProfile(Cursor c) {
		id = c.getLong(c.getColumnIndex(FIELD_ID));
		username = c.getString(c.getColumnIndex(FIELD_USERNAME));
	}

	/**
	 * The account of that id, or an account with INVALID_ID when there is none.
	 */
	public static SipProfile getProfileFromDbId(Context ctxt, long accountId, String[] projection) {
		if (accountId != INVALID_ID) {
			Cursor c = ctxt.getContentResolver().query(ContentUris.withAppendedId(ACCOUNT_URI, accountId), projection, null, null, null);
			if (c != null) {
				try {
					if (c.moveToFirst()) {
						return new SipProfile(c);
					}
				} finally {
					c.close();
				}
			}
		}
		return new SipProfile();
	}
}
