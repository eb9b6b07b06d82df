/*
 * Stores the string values read from a JSON object's top-level keys for later lookup by key.
 */
package com.elnerio.android.lib.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ParamMap implements Serializable {

	private Map values;

	public ParamMap() {
	}

	public String getValue(String key) {
		return values == null ? null : (String) values.get(key);
	}

	public void loadFromJson(final JSONObject json) throws JSONException {
		Iterator keys = json.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			String value = json.getString(key);
			// The map is created only on the first key, so loading an empty object leaves it null
			// and getValue returns null; later loads merge, replacing values for repeated keys.
			if (values == null) {
				values = new HashMap();
			}
			values.put(key, value);
		}
	}
}
