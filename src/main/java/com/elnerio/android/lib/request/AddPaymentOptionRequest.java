/*
 * Registers a credit card or bank account as a payment option without paying. Parameters are
 * gathered the same way as in the add-and-pay request, but without an amount or transaction id.
 * send posts them over the secure channel, with the app key encrypted under the symmetric key read
 * at construction, and returns null without reading the response.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.model.BankAccountFundSource;
import com.elnerio.android.lib.model.CreditCardPaymentMethod;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.PaymentSource;
import com.elnerio.android.lib.model.UserDetails;
import com.elnerio.android.lib.util.ApiClient;
import com.elnerio.android.lib.util.Crypto;
import com.elnerio.android.lib.util.DeviceSignature;
import com.elnerio.android.lib.util.ZooZException;

import java.text.SimpleDateFormat;

public final class AddPaymentOptionRequest extends ApiRequest {

	protected final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-yy");

	/**
	 * Set in the constructor from device storage and used both for the card number and, later, for
	 * the app key.
	 */
	private String symmetricKey;

	@Override
	protected final String getCommand() {
		return "addPaymentOption";
	}

	@Override
	public final Object send() throws ZooZException {
		return executeAddPaymentOption();
	}

	public AddPaymentOptionRequest(final Context context, final FundSource paymentOption, final String currency) throws ZooZException {
        super(context);

		// read symmetric key from system
        symmetricKey = DeviceSignature.readProperty(context, DeviceSignature.symmetricKeyFileName,
                "SYMMETRIC_KEY");

		if (paymentOption instanceof CreditCardPaymentMethod) {
			CreditCardPaymentMethod creditCard = (CreditCardPaymentMethod) paymentOption;
			// Only the card number is encrypted; the other card fields are added as plain text.
			addParam("cardNumber", Crypto.encrypt(creditCard.getCardId(), symmetricKey));
			addParam("cvvNumber", creditCard.getCvv());
			addParam("expirationDate", dateFormat.format(creditCard.getValidDate()));
			addParam("cardHolderName", creditCard.getCardHolderName());

			// The zip and email reach the request only through the session's UserDetails.
			// addUserDetails below must therefore run after setUserDetails.
			final UserDetails userDetails = CheckoutSession.getInstance().getUserDetails();
			// AVS params are sent in creditCard
			addParam("userIdNumber", creditCard.getUserIdNumber());
			userDetails.putAttribute("addressZip", creditCard.getAddressZip());
	        userDetails.putAttribute("email", creditCard.getEmail());

			CheckoutSession.getInstance().setUserDetails(userDetails);
		} else if (paymentOption instanceof BankAccountFundSource) {
			final BankAccountFundSource bankAccount = (BankAccountFundSource) paymentOption;
			addParam("bankAccountHolder", bankAccount.getAccountHolder());
			addParam("bankAccountNumber", bankAccount.getAccountNumber());
			addParam("bankCountry", bankAccount.getBankCountry());
			addParam("bankNumber", bankAccount.getBankNumber());
			addParam("paymentOption", bankAccount.getDescription());
			addParam("bankType", bankAccount.getType().name());
		}
		
		addUserDetails();

		addParam("pinCode", Crypto.hashToBase64(null));
		// Only the currency is sent; this command carries no amount or trxGUID.
		addParam("currencyCode", currency);
		
		addDeviceSignature();
		addInvoice();
	}

	public final PaymentSource executeAddPaymentOption() throws ZooZException {
		final String encKey = Crypto.encrypt(CheckoutSession.getInstance().getString("APP_KEY"), symmetricKey);

		// The returned JSON is not inspected, so no response field reaches the caller.
		ApiClient.getInstance().postSecureRequest(params, encKey, udid);

		// send therefore always yields null for this request.
		return null;
	}

}
