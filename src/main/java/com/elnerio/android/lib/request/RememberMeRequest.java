/*
 * Tells the server whether to remember the user's details, sending the flag as the string "true"
 * or "false" in a secure request.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.util.ApiClient;
import com.elnerio.android.lib.util.Crypto;
import com.elnerio.android.lib.util.DeviceSignature;
import com.elnerio.android.lib.util.ZooZException;

public final class RememberMeRequest extends ApiRequest {

	public RememberMeRequest(Context context, boolean rememberMe) {
		
		super(context);
		
		addParam("rememberUserDetails", String.valueOf(rememberMe));

	}

	@Override
	protected final String getCommand() {
		
		return "rememberMe";
		
	}

	@Override
	public final Object send() throws ZooZException {
		
		return sendRememberMe();
		
	}

	/**
	 * The reply is not read and null is returned, so a caller can detect failure only from a
	 * thrown exception, not from the result.
	 */
	public final Void sendRememberMe() throws ZooZException {
		
		String aesKey = DeviceSignature.readProperty(context, DeviceSignature.symmetricKeyFileName, "SYMMETRIC_KEY");

		String encryptedKey = Crypto.encrypt(CheckoutSession.getInstance().getString("APP_KEY"), aesKey);
		
		ApiClient.getInstance().postSecureRequest(params, encryptedKey, this.udid);
		
		return null;
		
	}

}
