/*
 * Creates a user, adds a credit card and starts a subscription in one request posted with the
 * plain postRequest. No symmetric key is read: the card number goes into params as getCardId
 * returns it, and no pinCode or encrypted app key is sent. Any symmetric key in the response is
 * saved to device storage for later secure requests. The subscription id, display id and status
 * are written back onto the subscription in CheckoutSession, and the method returns null.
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
import com.elnerio.android.lib.util.DeviceSignature;
import com.elnerio.android.lib.util.ResponseUnwrapper;
import com.elnerio.android.lib.util.ZooZException;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserCreditCardSubscriptionRequest extends ApiRequest {

	protected final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-yy");

	@Override
	protected final String getCommand() {
		return "addUserAndCreditCardAndSubscription";
	}

	@Override
    public final Object send() throws ZooZException {
        return executeAddUserAndCreditCardAndSubscription();
	}

	/**
	 * Constructor
	 */
	public UserCreditCardSubscriptionRequest(final Context context, 
			final CreditCardPaymentMethod creditCard, 
			final double amount, 
			final String currency, 
			final String trxGuid) {
	    super(context);
		// Added as returned by getCardId, with no encryption step.
		addParam("cardNumber", creditCard.getCardId());
		addParam("cvvNumber", creditCard.getCvv());
		addParam("expirationDate", dateFormat.format(creditCard.getValidDate()));
		addParam("cardHolderName", creditCard.getCardHolderName());
		
		// Zip and email reach the request only through the session's UserDetails, so
		// setUserDetails must run before addUserDetails.
		final UserDetails userDetails = CheckoutSession.getInstance().getUserDetails();
		// AVS params are sent in creditCard
		addParam("userIdNumber", creditCard.getUserIdNumber());
		userDetails.putAttribute("addressZip", creditCard.getAddressZip());
        userDetails.putAttribute("email", creditCard.getEmail());

		CheckoutSession.getInstance().setUserDetails(userDetails);

		addUserDetails();

		addParam("amount", String.valueOf(amount));
		addParam("currencyCode", currency);

		// The session must already hold a subscription; its period, unit and recurrence are read
		// directly.
		final ZooZSubscription subscription = CheckoutSession.getInstance().getSubscription();
		addParam("periodNumber", String.valueOf(subscription.getPeriodNumber()));
		// The period unit is sent as its enum constant name, so it must not be null.
		addParam("periodUnit", subscription.getPeriodUnit().name());
		addParam("recurring", String.valueOf(subscription.getRecurrence()));

		addParam("trxGUID", trxGuid);

		addInvoice();

		addDeviceSignature();
	}

	public final PaymentSource executeAddUserAndCreditCardAndSubscription() throws ZooZException {
		final JSONObject json = ApiClient.getInstance().postRequest(params);

		try {
		    final JSONObject jresult = ResponseUnwrapper.unwrap(json);
			// The key is stored under the file and property that the secure requests read, so
			// requests built after this one use it.
			if (!jresult.isNull("symmetricKey")) {
				String symmetricKey = jresult.getString("symmetricKey");
				
	            // Save to system
	            DeviceSignature.writeProperty(context, 
	                    DeviceSignature.symmetricKeyFileName, 
	                    "SYMMETRIC_KEY",
	                    symmetricKey);
			}
			
            // The session subscription is changed in place and set back, so the session holds the
            // ids and status from the response.
            final ZooZSubscription subscription = CheckoutSession.getInstance().getSubscription();

			if (!jresult.isNull("subscriptionID")) {
				subscription.setSubscriptionId(jresult.getString("subscriptionID"));
			}
			if (!jresult.isNull("subscriptionDisplayID")) {
				// A display id that cannot be read as an int throws JSONException, which is
				// rethrown as ZooZException.
				subscription.setSubscriptionDisplayId(jresult.getInt("subscriptionDisplayID"));
			}
            if (!jresult.isNull("subscriptionStatus")) {
            	// Status text that matches no SubscriptionStatus constant throws
            	// IllegalArgumentException, which the handler below does not catch.
            	subscription.setSubscriptionStatus(SubscriptionStatus.valueOf(jresult.getString("subscriptionStatus")));
            }
            
            CheckoutSession.getInstance().setSubscription(subscription);

		}
		catch (JSONException e) {
            throw new ZooZException(e.getMessage());
		}
    	// Always null; callers read the result from the session subscription.
    	return null;
	}

}
