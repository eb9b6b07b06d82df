package com.ixrerex.netswipe.sdk.util.json;

import com.ixrerex.netswipe.sdk.json.JsonObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses JSON text from a StringBuilder. Unlike org.json, string values are kept as
 * StringBuilders, so that they can be wiped after use (see {@link JsonObject#clearAllBuffers()}).
 */
public class JsonTokener {
    private final StringBuilder in;
    private int pos = 0;

    public JsonTokener(StringBuilder in) {
        this.in = in;
    }

    /**
     * @return the next value: a JsonObject, JSONArray, StringBuilder, Number, Boolean or JSONObject.NULL
     */
    public Object nextValue() throws JSONException {
        char c = nextClean();
        if (c == '{') {
            JsonObject object = new JsonObject();
            if (nextClean() == '}') {
                return object;
            }
            pos--;
            do {
                Object name = nextValue();
                if (!(name instanceof StringBuilder) || nextClean() != ':') {
                    throw new JSONException("Expected a name and ':' at " + pos);
                }
                object.put(name.toString(), nextValue());
                c = nextClean();
            } while (c == ',');
            if (c != '}') {
                throw new JSONException("Expected ',' or '}' at " + pos);
            }
            return object;
        } else if (c == '[') {
            JSONArray array = new JSONArray();
            if (nextClean() == ']') {
                return array;
            }
            pos--;
            do {
                array.put(nextValue());
                c = nextClean();
            } while (c == ',');
            if (c != ']') {
                throw new JSONException("Expected ',' or ']' at " + pos);
            }
            return array;
        } else if (c == '"' || c == '\'') {
            return nextString(c);
        }
        int start = --pos;
        while (pos < in.length() && ",:]}/\\\"[{;=# \t\r\n".indexOf(in.charAt(pos)) < 0) {
            pos++;
        }
        String literal = in.substring(start, pos);
        if (literal.length() == 0) {
            throw new JSONException("Expected a value at " + pos);
        } else if (literal.equals("true")) {
            return Boolean.TRUE;
        } else if (literal.equals("false")) {
            return Boolean.FALSE;
        } else if (literal.equals("null")) {
            return JSONObject.NULL;
        }
        try {
            long number = Long.parseLong(literal);
            return number == (int) number ? Integer.valueOf((int) number) : Long.valueOf(number);
        } catch (NumberFormatException e) {
            try {
                return Double.valueOf(literal);
            } catch (NumberFormatException e2) {
                throw new JSONException("Unexpected value " + literal + " at " + start);
            }
        }
    }

    private StringBuilder nextString(char quote) throws JSONException {
        StringBuilder value = new StringBuilder();
        while (pos < in.length()) {
            char c = in.charAt(pos++);
            if (c == quote) {
                return value;
            }
            if (c == '\\' && pos < in.length()) {
                c = in.charAt(pos++);
                switch (c) {
                    case 'u':
                        try {
                            c = (char) Integer.parseInt(in.substring(pos, pos + 4), 16);
                        } catch (RuntimeException e) {
                            throw new JSONException("Illegal escape at " + pos);
                        }
                        pos += 4;
                        break;
                    case 'b':
                        c = '\b';
                        break;
                    case 't':
                        c = '\t';
                        break;
                    case 'n':
                        c = '\n';
                        break;
                    case 'f':
                        c = '\f';
                        break;
                    case 'r':
                        c = '\r';
                        break;
                    default:
                        break;
                }
            }
            value.append(c);
        }
        throw new JSONException("Unterminated string");
    }

    private char nextClean() throws JSONException {
        while (pos < in.length()) {
            char c = in.charAt(pos++);
            if (c > ' ') {
                return c;
            }
        }
        throw new JSONException("End of input at " + pos);
    }

    /**
     * Overwrites the parsed text with zero chars.
     */
    public void clear() {
        for (int i = 0; i < in.length(); i++) {
            in.setCharAt(i, (char) 0);
        }
    }
}
