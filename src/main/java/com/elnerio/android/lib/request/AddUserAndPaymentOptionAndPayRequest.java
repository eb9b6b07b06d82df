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
import com.elnerio.android.lib.model.a.TransactionStatus;
import com.elnerio.android.lib.util.ApiClient;
import com.elnerio.android.lib.util.DeviceSignature;
import com.elnerio.android.lib.util.ResponseUnwrapper;
import com.elnerio.android.lib.util.ZooZException;

public final class AddUserAndPaymentOptionAndPayRequest extends ApiRequest {
	protected final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-yy");

	/**
	 * A constructor for a payment request result.
	 * 
	 * @param context A reference to current activity context.
	 * @param fundSource The selected fund source 
	 * @param amount The amount to pay
	 * @param currencyCode The currency code of the amount
	 * @param trxGUID ZooZ's transaction GUID
	 */
	public AddUserAndPaymentOptionAndPayRequest(Context context, FundSource fundSource, double amount, String currencyCode, String trxGUID) {
		super(context);

		/* add payment option parameters */
		if (fundSource instanceof CreditCardPaymentMethod) {
			CreditCardPaymentMethod creditCardPaymentMethod = (CreditCardPaymentMethod)fundSource;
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
		} else if (fundSource instanceof BankAccountFundSource){
			BankAccountFundSource bankAccount = (BankAccountFundSource)fundSource;

			addParam("bankAccountHolder", bankAccount.getAccountHolder());
			addParam("bankAccountNumber", bankAccount.getAccountNumber());
			addParam("bankCountry",       bankAccount.getBankCountry());
			addParam("bankNumber",        bankAccount.getBankNumber());
			addParam("paymentOption",     bankAccount.getDescription());
			addParam("bankType",          bankAccount.getType().name());
		}

		addUserDetails();

		/*  add parameters */
		addParam("amount", String.valueOf(amount));
		addParam("currencyCode", currencyCode);
		addParam("trxGUID", trxGUID);

		addInvoice();

		addDeviceSignature();
	}

	@Override
	protected String getCommand() {
		return "addUserAndPaymentOptionAndPay";
	}

	@Override
	public Object send() throws ZooZException {
		return executeAddPaymentOptionAndPay();
	}

	/**
	 * Method to execute the Add payment option and payment and 
	 * generate a PaymentSource object
	 * 
	 * @return the resulting payment source
	 * @throws ZooZException
	 */
	public PaymentSource executeAddPaymentOptionAndPay() throws ZooZException {
		JSONObject json = ApiClient.getInstance().postRequest(params);

		PaymentSource paymentSource = new PaymentSource();
		
		//retrieve symmetric key
		try {
			JSONObject jRes = ResponseUnwrapper.unwrap(json);
			if (!jRes.isNull("symmetricKey")) {
				String symmetricKey = jRes.getString("symmetricKey");
				DeviceSignature.writeProperty(context, DeviceSignature.symmetricKeyFileName, "SYMMETRIC_KEY", symmetricKey);
			}
			if (!jRes.isNull("paymentId")) {
				paymentSource.setName(jRes.getString("paymentId"));
			}
			if (!jRes.isNull("paymentToken")) {
				paymentSource.setDescription(jRes.getString("paymentToken"));
			}
			if (!jRes.isNull("paymentStatus")) {
				paymentSource.setType(TransactionStatus.valueOf(jRes.getString("paymentStatus")));
			}
		} catch (JSONException e) {
			throw new ZooZException(e.getMessage());
		}
		return paymentSource;
	}
}
