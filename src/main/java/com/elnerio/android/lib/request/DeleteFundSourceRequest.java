package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.util.ApiClient;
import com.elnerio.android.lib.util.Crypto;
import com.elnerio.android.lib.util.DeviceSignature;
import com.elnerio.android.lib.util.ZooZException;

public final class DeleteFundSourceRequest extends ApiRequest {
	/**
	 * A constructor for a payment request result.
	 * 
	 * @param context the context
	 * @param fundSourceId the ZooZ identifier for the payment method we want to delete
	 */
	public DeleteFundSourceRequest(Context context, int fundSourceId) {
		super(context);
		addParam("fundSourceId", String.valueOf(fundSourceId));
	}

	@Override
	protected String getCommand() {
		return "deleteFundSource";
	}

	@Override
	public Object send() throws ZooZException {
		// change symmetric key to hashed key
		String symmetricKeyB64 = DeviceSignature.readProperty(context,
				DeviceSignature.symmetricKeyFileName, "SYMMETRIC_KEY");
		String encryptedAppKey = Crypto.encrypt(CheckoutSession
				.getInstance().getString("APP_KEY"), symmetricKeyB64);
		// do API call
		ApiClient.getInstance().postSecureRequest(params, encryptedAppKey, udid);
		return null;
	}
}
