package com.elnerio.android.lib.request;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.model.PaymentSource;
import com.elnerio.android.lib.model.a.TransactionStatus;
import com.elnerio.android.lib.util.ApiClient;
import com.elnerio.android.lib.util.DeviceSignature;
import com.elnerio.android.lib.util.ResponseUnwrapper;
import com.elnerio.android.lib.util.ZooZException;

public final class CarrierBillingStatusRequest extends ApiRequest {
	/**
	 * A constructor for a payment request result.
	 * 
	 * @param context the context
	 * @param trxGUID our own given GUID for this transaction
	 */
	public CarrierBillingStatusRequest(Context context, String trxGUID) {
		super(context);
		
		addParam("trxGUID", trxGUID);
		
		addUserDetails();
		addInvoice();
		addDeviceSignature();
		
		//carrier billing specific params
		params.add(new BasicNameValuePair("operatorCountry",
				CheckoutSession.getInstance().getString(
						"MOBILE_OPERATOR_COUNTRY")));
		params.add(new BasicNameValuePair("operatorName",
				CheckoutSession.getInstance().getString(
						"MOBILE_OPERATOR_NAME")));
		params.add(new BasicNameValuePair("operatorPriceLevel",
				CheckoutSession.getInstance().getString(
						"MOBILE_OPERATOR_PRICE_LEVEL")));
		params.add(new BasicNameValuePair("pinCode", null));
	}

	@Override
	protected String getCommand() {
		return "getPaymentStatusForCarrierBilling";
	}

	@Override
	public Object send() throws ZooZException {
		return executeCarrierBillingStatus();
	}

	/**
	 * Method to execute carrier billing operation and generate a PaymentSource object
	 * 
	 * @return the resulting payment source
	 * @throws ZooZException
	 */
	public PaymentSource executeCarrierBillingStatus() throws ZooZException {
		JSONObject json = ApiClient.getInstance().postRequest(params);

		PaymentSource paymentSource = new PaymentSource();
		
		//retrieve symmetric key
		JSONObject data;
		try {
			data = ResponseUnwrapper.unwrap(json);
			if (!data.isNull("symmetricKey")) {
				String symmetricKey = data.getString("symmetricKey");
				DeviceSignature.writeProperty(context, DeviceSignature.symmetricKeyFileName, "SYMMETRIC_KEY", symmetricKey);
			}
			if (!data.isNull("paymentId")) {
				paymentSource.setName(data.getString("paymentId"));
			}
			if (!data.isNull("paymentToken")) {
				paymentSource.setDescription(data.getString("paymentToken"));
			}
			if (!data.isNull("paymentStatus")) {
				paymentSource.setType(TransactionStatus.valueOf(data.getString("paymentStatus")));
			}
		} catch (JSONException e) {
			throw new ZooZException(e.getMessage());
		}
		return paymentSource;
	}
}
