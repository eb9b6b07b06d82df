/*
 * Extends the org.json JSONObject so values stored as StringBuilder can be read back as mutable
 * buffers and wiped in place. getStringBuilder throws on a missing key or another type, while the
 * opt variants fall back instead. clearAllBuffers walks the keys and zeroes each StringBuilder
 * value.
 */
package com.ixrerex.netswipe.sdk.json;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObject extends JSONObject {

    public JsonObject() {
        super();
    }

    public JsonObject(String json) throws JSONException {
        super(json);
    }

    public StringBuilder getStringBuilder(String name) throws JSONException {
        Object object = get(name);
        StringBuilder result = JsonHelper.asStringBuilder(object);
        if (result == null) {
            throw JsonHelper.typeMismatch(name, object, "StringBuilder");
        }
        return result;
    }

    public StringBuilder optStringBuilder(String name, StringBuilder fallback) {
        StringBuilder result = JsonHelper.asStringBuilder(opt(name));
        return result != null ? result : fallback;
    }

    /**
     * Allocates a fresh empty builder on every call, even when the key holds a StringBuilder.
     */
    public StringBuilder optStringBuilderOrNew(String name) {
        return optStringBuilder(name, new StringBuilder());
    }

    // overwrites every char of the buffer with a zero char
    private void clearBuffer(StringBuilder sb) {
        if (sb != null) {
            for (int i = 0; i < sb.length(); i++) {
                sb.setCharAt(i, (char) 0);
            }
        }
    }

    /**
     * Non-StringBuilder values yield a new empty builder, so clearing them changes nothing, and a
     * failing key is skipped.
     */
    public void clearAllBuffers() {
        Iterator<String> jit = keys();
        while (jit.hasNext()) {
            try {
                String skey = jit.next();
                clearBuffer(optStringBuilderOrNew(skey));
            } catch (Exception e) {
                // ignored
            }
        }
    }
}
