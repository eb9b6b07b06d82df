/*
 * Helpers behind JsonObject's StringBuilder accessors: one narrows a stored value to
 * StringBuilder, the other builds the type-mismatch error.
 */
package com.ixrerex.netswipe.sdk.json;

import org.json.JSONException;

public class JsonHelper {
    static StringBuilder asStringBuilder(Object value) {
        if (value instanceof StringBuilder) {
            return (StringBuilder) value;
        } else {
            return null;
        }
    }

    /**
     * Both branches throw, so callers can write throw JsonHelper.typeMismatch(...) to satisfy the
     * compiler; a null actual gets the shorter message.
     */
    public static JSONException typeMismatch(Object indexOrName, Object actual,
                                             String requiredType) throws JSONException {
        if (actual == null) {
            throw new JSONException("Value at " + indexOrName + " is null.");
        } else {
            throw new JSONException("Value " + actual + " at " + indexOrName
                    + " of type " + actual.getClass().getName()
                    + " cannot be converted to " + requiredType);
        }
    }
}
