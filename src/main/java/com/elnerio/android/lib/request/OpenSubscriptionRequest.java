/*
 * Opens a recurring subscription on the server for the subscription already held in
 * CheckoutSession, and writes the server's identifiers back into it. The constructor adds user
 * details, amount, currency, transaction id, the hashed PIN, the chosen fund source, the
 * subscription's period and recurrence, and then the invoice. sendOpenSubscription posts these as
 * a secure request, with the app key encrypted by the stored symmetric key. Its declared
 * PaymentSource result is null, so callers read the outcome from the session's subscription.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.model.PaymentSource;
import com.elnerio.android.lib.model.ZooZSubscription;
import com.elnerio.android.lib.model.a.SubscriptionStatus;
import com.elnerio.android.lib.util.ApiClient;
import com.elnerio.android.lib.util.Crypto;
import com.elnerio.android.lib.util.DeviceSignature;
import com.elnerio.android.lib.util.ResponseUnwrapper;
import com.elnerio.android.lib.util.ZooZException;

import org.json.JSONException;
import org.json.JSONObject;

public final class OpenSubscriptionRequest extends ApiRequest {

	public OpenSubscriptionRequest(Context context, String pin, double amount, String currencyCode, int fundSourceId, String trxGUID) {
		
		super(context);
		
		addUserDetails();
		
		// String.valueOf on a double turns 9.99 into "9.99" and 10 into "10.0".
		addParam("amount", String.valueOf(amount));
		addParam("currencyCode", currencyCode);
		addParam("trxGUID", trxGUID);
		// The value sent is Crypto.hashToBase64 of the PIN, not the PIN itself.
		addParam("pinCode", Crypto.hashToBase64(pin));
		addParam("fundSourceId", String.valueOf(fundSourceId));
		
		// The session must already hold a subscription, because its period fields are read here
		// with no null check.
		ZooZSubscription s = CheckoutSession.getInstance().getSubscription();
		
		addParam("periodNumber", String.valueOf(s.getPeriodNumber()));
		addParam("periodUnit", String.valueOf(s.getPeriodUnit()));
		addParam("recurring", String.valueOf(s.getRecurrence()));
		
		addInvoice();
			
	}

	@Override
	protected final String getCommand() {
		
		return "openSubscription";
		
	}

	@Override
	public final Object send() throws ZooZException {
		
		return sendOpenSubscription();
		
	}

	public final PaymentSource sendOpenSubscription() throws ZooZException {
		
		String aesKey = DeviceSignature.readProperty(context, DeviceSignature.symmetricKeyFileName, "SYMMETRIC_KEY");

		String encryptedKey = Crypto.encrypt(CheckoutSession.getInstance().getString("APP_KEY"), aesKey);
		
		JSONObject data = ApiClient.getInstance().postSecureRequest(params, encryptedKey, this.udid);

		try {
			
			JSONObject root = ResponseUnwrapper.unwrap(data);
			
			ZooZSubscription s = CheckoutSession.getInstance().getSubscription();

			// Only fields present in the reply are overwritten; the others keep their earlier
			// values.
			if (!root.isNull("subscriptionID"))
				s.setSubscriptionId(root.getString("subscriptionID"));
			
			if (!root.isNull("subscriptionDisplayID"))
				s.setSubscriptionDisplayId(root.getInt("subscriptionDisplayID"));
			
			// The status string must name a SubscriptionStatus constant, or valueOf throws
			// IllegalArgumentException.
			if (!root.isNull("subscriptionStatus"))
				s.setSubscriptionStatus(SubscriptionStatus.valueOf(root.getString("subscriptionStatus")));
			
			CheckoutSession.getInstance().setSubscription(s);
			
		} catch (JSONException e) {
			
			throw new ZooZException(e.getMessage());
		
		}

		return null;
		
	}

}
