package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.util.ApiClient;
import com.elnerio.android.lib.util.Crypto;
import com.elnerio.android.lib.util.DeviceSignature;
import com.elnerio.android.lib.util.ZooZException;

public final class CheckPinCodeRequest extends ApiRequest {
	/**
	 * A constructor for a check pin code request
	 * 
	 * @param context The context
	 * @param pinCode A pin code entered by the user
	 */
	public CheckPinCodeRequest(Context context, String pinCode) {
		super(context);
		addParam("pinCode", Crypto.hashToBase64(pinCode));		
	}

	@Override
	protected String getCommand() {
		return "checkPinCode";
	}

	@Override
	public Object send() throws ZooZException {
		return verifyPinCode();
	}

	/**
	 * Method to verify a user pin code
	 * 
	 * @return always true
	 * @throws ZooZException
	 */
	public Boolean verifyPinCode() throws ZooZException {
		// change symmetric key to hashed key
		String symmetricKeyB64 = DeviceSignature.readProperty(context,
				DeviceSignature.symmetricKeyFileName, "SYMMETRIC_KEY");
		String encryptedAppKey = Crypto.encrypt(CheckoutSession.getInstance()
				.getString("APP_KEY"), symmetricKeyB64);
		// do pin check API call
		ApiClient.getInstance().postSecureRequest(params,  encryptedAppKey, udid);
		return true;
	}
}
