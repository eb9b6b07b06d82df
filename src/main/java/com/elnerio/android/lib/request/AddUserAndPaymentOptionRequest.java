package com.elnerio.android.lib.request;

import android.content.Context;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.model.BankAccountFundSource;
import com.elnerio.android.lib.model.CreditCardPaymentMethod;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.PaymentSource;
import com.elnerio.android.lib.model.UserDetails;
import com.elnerio.android.lib.util.ApiClient;
import com.elnerio.android.lib.util.DeviceSignature;
import com.elnerio.android.lib.util.ResponseUnwrapper;
import com.elnerio.android.lib.util.ZooZException;

public final class AddUserAndPaymentOptionRequest extends ApiRequest {
	protected final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-yy");

	/**
	 * A constructor for a transaction request result.
	 * 
	 * @param context A reference to the current activity
	 * @param paymentMethod An abstract payment method object 
	 * @param currentCurrency The desired currency code
	 */
	public AddUserAndPaymentOptionRequest(Context context, FundSource paymentMethod, String currentCurrency) {
		super(context);

		if (paymentMethod instanceof CreditCardPaymentMethod) {
			
			CreditCardPaymentMethod creditCardPaymentMethod = (CreditCardPaymentMethod)paymentMethod;

			addParam("cardNumber", creditCardPaymentMethod.getCardId());
			addParam("cvvNumber",  creditCardPaymentMethod.getCvv());
			addParam("expirationDate", dateFormat.format(creditCardPaymentMethod.getValidDate()));
			addParam("cardHolderName", creditCardPaymentMethod.getCardHolderName());

			// zip code and e-mail are kept in the session's user details
			UserDetails config = CheckoutSession.getInstance().getUserDetails();
			addParam("userIdNumber", creditCardPaymentMethod.getUserIdNumber());
			config.putAttribute("addressZip", creditCardPaymentMethod.getAddressZip()); 
			config.putAttribute("email", creditCardPaymentMethod.getEmail());
			CheckoutSession.getInstance().setUserDetails(config);
		} else if (paymentMethod instanceof BankAccountFundSource){
			BankAccountFundSource bankAccount = (BankAccountFundSource)paymentMethod;

			addParam("bankAccountHolder", bankAccount.getAccountHolder());
			addParam("bankAccountNumber", bankAccount.getAccountNumber());
			addParam("bankCountry",       bankAccount.getBankCountry());
			addParam("bankNumber",        bankAccount.getBankNumber());
			addParam("paymentOption",     bankAccount.getDescription());
			addParam("bankType",          bankAccount.getType().name());
		}

		addUserDetails();

		/*  add payment parameter */
		addParam("currencyCode", currentCurrency);

		addInvoice();

		addDeviceSignature();
	}

	@Override
	protected String getCommand() {
		return "addUserAndPaymentOption";
	}

	@Override
	public Object send() throws ZooZException {
		return executeAddPaymentOption();
	}

	/**
	 * Method to execute the add user and payment option API
	 * 
	 * @return always null
	 * @throws ZooZException
	 */
	public PaymentSource executeAddPaymentOption() throws ZooZException {
		JSONObject json = ApiClient.getInstance().postRequest(params);

		try {
			JSONObject jRes = ResponseUnwrapper.unwrap(json);
			
			if (!jRes.isNull("symmetricKey")) {
				String symmetricKey = jRes.getString("symmetricKey");
				DeviceSignature.writeProperty(context, DeviceSignature.symmetricKeyFileName, "SYMMETRIC_KEY", symmetricKey);
			}
		} catch (JSONException e) {
			throw new ZooZException(e.getMessage());
		}
		return null;
	}
}
