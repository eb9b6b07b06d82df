package com.elnerio.android.lib.model;

import com.elnerio.android.lib.util.ResponseUnwrapper;
import com.elnerio.android.lib.util.ZooZException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class AccountInfo.
 */
public final class AccountInfo {
	
	/** The account type. */
	private String accountType;
		
	/**
	 * Gets the account type.
	 *
	 * @return the account type
	 */
	public final String getAccountType() {
		return accountType;
	}
	
	/**
	 * Load from json.
	 *
	 * @param obj the obj
	 * @throws ZooZException the zoo z exception
	 */
	public final void loadFromJson(final JSONObject obj) throws ZooZException {
		try {
			// Fields are read from the unwrapped response, not from obj itself. A missing or null
			// accountType keeps any value loaded earlier.
			final JSONObject response = ResponseUnwrapper.unwrap(obj);

			// Retrieve the account type
			if (!response.isNull("accountType")) {
				accountType = response.getString("accountType");
			}
		} catch (final JSONException e) {
			// JSON errors surface as ZooZException carrying only the original message.
			throw new ZooZException(e.getMessage());
		}
	}
}
