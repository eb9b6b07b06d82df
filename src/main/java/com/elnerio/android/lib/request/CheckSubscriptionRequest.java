package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.model.ZooZSubscription;
import com.elnerio.android.lib.model.a.SubscriptionStatus;
import com.elnerio.android.lib.util.ApiClient;
import com.elnerio.android.lib.util.Crypto;
import com.elnerio.android.lib.util.DeviceSignature;
import com.elnerio.android.lib.util.ResponseUnwrapper;
import com.elnerio.android.lib.util.ZooZException;

import org.json.JSONException;
import org.json.JSONObject;

public final class CheckSubscriptionRequest extends ApiRequest {
	/**
	 * A constructor for a payment request result.
	 * 
	 * @param context the context
	 */
	public CheckSubscriptionRequest(Context context) {
		super(context);
		addParam("subscriptionID", CheckoutSession.getInstance().getSubscription().getSubscriptionId());
		addUserDetails();
		addInvoice();
		addDeviceSignature();
	}

	private Boolean applyCheckSubscriptionStatus() throws ZooZException {
		// change symmetric key to hashed key
		String symmetricKeyB64 = DeviceSignature.readProperty(context,
				DeviceSignature.symmetricKeyFileName, "SYMMETRIC_KEY");
		String encryptedAppKey = Crypto.encrypt(CheckoutSession.getInstance()
				.getString("APP_KEY"), symmetricKeyB64);
		// do API call
		JSONObject json = ApiClient.getInstance().postSecureRequest(params,
				encryptedAppKey, udid);
		try {
			JSONObject res = ResponseUnwrapper.unwrap(json);

			if (!res.isNull("subscriptionStatus")) {
				ZooZSubscription s = CheckoutSession.getInstance().getSubscription();
				s.setSubscriptionStatus(SubscriptionStatus.valueOf(res.getString("subscriptionStatus")));
				CheckoutSession.getInstance().setSubscription(s);
			}
		} catch (JSONException e) {
			throw new ZooZException(e.getMessage());
		}
		return true;
	}

	@Override
	protected String getCommand() {
		return "checkSubscription";
	}

	@Override
	public Object send() throws ZooZException {
		return applyCheckSubscriptionStatus();
	}
}
