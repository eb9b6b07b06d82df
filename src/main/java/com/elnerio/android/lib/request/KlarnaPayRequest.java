package com.elnerio.android.lib.request;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.model.KlarnaFundSource;
import com.elnerio.android.lib.model.PaymentSource;
import com.elnerio.android.lib.util.ApiClient;
import com.elnerio.android.lib.util.DeviceSignature;
import com.elnerio.android.lib.util.ResponseUnwrapper;
import com.elnerio.android.lib.util.ZooZException;
import com.elnerio.android.lib.model.a.TransactionStatus;

public final class KlarnaPayRequest extends ApiRequest {
	/**
	 * A constructor for a payment request result.
	 * 
	 * @param context the context
	 * @param language the language of the request
	 * @param amount the amount we wish to pay
	 * @param currencyCode the amount's currency value
	 * @param trxGUID our own given GUID for this transaction
	 */
	public KlarnaPayRequest(Context context, String language, double amount,
			String currencyCode, String trxGUID) {
		super(context, language);
		
		addUserDetails();
		addParam("amount", String.valueOf(amount));
		addParam("currencyCode", currencyCode);
		addParam("trxGUID", trxGUID);
		addInvoice();
		addDeviceSignature();
		KlarnaFundSource fundSource = (KlarnaFundSource) CheckoutSession
				.getInstance().getValue("SELECTED_FUND_SOURCE");
		params.add(new BasicNameValuePair("klarnaPno", fundSource.getPno()));
	}

	@Override
	protected String getCommand() {
		return "addUserAndKlarnaAndPay";
	}

	@Override
	public Object send() throws ZooZException {
		return executeKlarnaPay();
	}

	/**
	 * Method to execute the klarna pay API and generate a {@link PaymentSource} object
	 * 
	 * @return The PaymentSource payment source
	 * @throws ZooZException on failure
	 */
	public PaymentSource executeKlarnaPay() throws ZooZException {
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
