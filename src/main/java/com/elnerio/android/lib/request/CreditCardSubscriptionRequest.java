/*
 * Adds a credit card and starts a subscription in one secure request. The constructor encrypts the
 * card number with the stored symmetric key and adds the card, user, amount and transaction
 * fields. It then adds the period number, period unit and recurrence of the subscription held in
 * CheckoutSession. On success, any symmetric key in the response is saved to device storage, and
 * the subscription id, display id and status are written back onto the session's subscription. The
 * method returns null, so callers read results from the session.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.model.CreditCardPaymentMethod;
import com.elnerio.android.lib.model.PaymentSource;
import com.elnerio.android.lib.model.UserDetails;
import com.elnerio.android.lib.model.ZooZSubscription;
import com.elnerio.android.lib.model.a.SubscriptionStatus;
import com.elnerio.android.lib.util.ApiClient;
import com.elnerio.android.lib.util.Crypto;
import com.elnerio.android.lib.util.DeviceSignature;
import com.elnerio.android.lib.util.ResponseUnwrapper;
import com.elnerio.android.lib.util.ZooZException;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public final class CreditCardSubscriptionRequest extends ApiRequest {

	protected final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-yy");

	/**
	 * Read at construction. A new key that arrives in the response is written to storage but not
	 * into this field, because the local variable in the response handling shadows it.
	 */
	private String symmetricKey;

	@Override
	protected final String getCommand() {
		return "addCreditCardAndSubscription";
	}

	@Override
    public final Object send() throws ZooZException {
        return executeAddCreditCardAndSubscription();
	}

	public CreditCardSubscriptionRequest(final Context context, final double amount, 
            final String currency, final String trxGuid, final CreditCardPaymentMethod creditCard) throws ZooZException {
	    super(context);
	    // read symmetric key from system
        symmetricKey = DeviceSignature.readProperty(context, DeviceSignature.symmetricKeyFileName,
                "SYMMETRIC_KEY");

		addParam("cvvNumber", creditCard.getCvv());
		addParam("expirationDate", dateFormat.format(creditCard.getValidDate()));
		addParam("cardHolderName", creditCard.getCardHolderName());
        addParam("cardNumber", Crypto.encrypt(creditCard.getCardId(), symmetricKey));
        
		// The card's zip and email travel through the session's UserDetails, so setUserDetails
		// must come before addUserDetails.
		final UserDetails userDetails = CheckoutSession.getInstance().getUserDetails();
		// AVS params are sent in creditCard
		addParam("userIdNumber", creditCard.getUserIdNumber());
		userDetails.putAttribute("addressZip", creditCard.getAddressZip());
        userDetails.putAttribute("email", creditCard.getEmail());

		CheckoutSession.getInstance().setUserDetails(userDetails);
		
		addUserDetails();
		
		addParam("pinCode", Crypto.hashToBase64(null));

        addParam("amount", String.valueOf(amount));
        addParam("currencyCode", currency);
        addParam("trxGUID", trxGuid);

		// A subscription must already be set in the session before construction, since its getters
		// are called directly.
		final ZooZSubscription subscription = CheckoutSession.getInstance().getSubscription();
		addParam("periodNumber", String.valueOf(subscription.getPeriodNumber()));
		// Sent as the String.valueOf form of the period unit, unlike the name() form used by
		// UserCreditCardSubscriptionRequest.
		addParam("periodUnit", String.valueOf(subscription.getPeriodUnit()));
		addParam("recurring", String.valueOf(subscription.getRecurrence()));
		
		addDeviceSignature();
		
		addInvoice();
		
	}

	public final PaymentSource executeAddCreditCardAndSubscription() throws ZooZException {
		final String encKey = Crypto.encrypt(CheckoutSession.getInstance().getString("APP_KEY"), symmetricKey);

        final JSONObject json = ApiClient.getInstance().postSecureRequest(params, encKey, udid);
		
		try {
		    final JSONObject jresult = ResponseUnwrapper.unwrap(json);
			// The new key is stored under the same file and property name that later requests
			// read, so any request built after this one uses it.
			if (!jresult.isNull("symmetricKey")) {
				String symmetricKey = jresult.getString("symmetricKey");
	            
	            // Save to system
	            DeviceSignature.writeProperty(context, 
	                    DeviceSignature.symmetricKeyFileName, 
	                    "SYMMETRIC_KEY",
	                    symmetricKey);
			}

			// The same session subscription is updated in place and then set back, so the session
			// holds the ids and status from the response.
			final ZooZSubscription subscription = CheckoutSession.getInstance().getSubscription();

			if (!jresult.isNull("subscriptionID")) {
				subscription.setSubscriptionId(jresult.getString("subscriptionID"));
			}
			if (!jresult.isNull("subscriptionDisplayID")) {
				// The display id is read with getInt; a value that cannot be read as an int throws
				// JSONException, which becomes ZooZException.
				subscription.setSubscriptionDisplayId(jresult.getInt("subscriptionDisplayID"));
			}
            if (!jresult.isNull("subscriptionStatus")) {
            	// valueOf throws IllegalArgumentException if the status text matches no
            	// SubscriptionStatus constant; the JSONException handler does not catch it.
            	subscription.setSubscriptionStatus(SubscriptionStatus.valueOf(jresult.getString("subscriptionStatus")));
			}
            CheckoutSession.getInstance().setSubscription(subscription);

		}
		catch (JSONException e) {
            throw new ZooZException(e.getMessage());
		}
    	// Always returns null; the outcome is only visible through the session subscription and
    	// the stored key.
    	return null;
	}

}
