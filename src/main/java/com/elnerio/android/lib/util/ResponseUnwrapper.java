package com.elnerio.android.lib.util;

import org.json.JSONException;
import org.json.JSONObject;

/** Some responses from the server carry their payload in a wrapping {@code ResponseObject}.<br/>
 * 
 * This utility unwraps a response; a response without that field is returned as is.*/
public final class ResponseUnwrapper
{
	/**
	 * A missing or JSON-null ResponseObject returns the response itself. A ResponseObject that is
	 * not an object fails the cast with ClassCastException.
	 */
	public final static JSONObject unwrap(final JSONObject response) throws JSONException
	{
		// {"SignatureStatus":"Present","Signature":"...","References":[...],"ResponseObject":{"CheckoutID":"...",...,"ProcessingStatus":"Pending","Notice":""}}
		return (response.isNull("ResponseObject")) ? response : (JSONObject)response.get("ResponseObject");
	}
}
