/*
 * Asks the server for the status of a carrier-billing payment, identified by its transaction id,
 * and maps the reply onto a PaymentSource. The constructor adds the transaction id, user details,
 * invoice, device signature and operator fields. sendPaymentStatus posts them as a secure request
 * keyed by the stored symmetric key. The reply's paymentId, paymentToken and paymentStatus go into
 * the returned object's name, description and type, and each stays unset when absent.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.model.PaymentSource;
import com.elnerio.android.lib.model.a.TransactionStatus;
import com.elnerio.android.lib.util.ApiClient;
import com.elnerio.android.lib.util.Crypto;
import com.elnerio.android.lib.util.DeviceSignature;
import com.elnerio.android.lib.util.ResponseUnwrapper;
import com.elnerio.android.lib.util.ZooZException;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentStatusRequest extends ApiRequest {

	public PaymentStatusRequest(Context context, String trxGUID) {
		
		super(context);

		addParam("trxGUID", trxGUID);

		addUserDetails();
		
		addInvoice();
		
		addDeviceSignature();
		
		// These entries are appended directly, bypassing addParam's empty check. As a result,
		// pinCode is sent with a null value and the operator entries are sent even when unset.
		params.add(new BasicNameValuePair("operatorCountry", CheckoutSession.getInstance().getString("MOBILE_OPERATOR_COUNTRY")));
		params.add(new BasicNameValuePair("operatorName", CheckoutSession.getInstance().getString("MOBILE_OPERATOR_NAME")));
		params.add(new BasicNameValuePair("operatorPriceLevel", CheckoutSession.getInstance().getString("MOBILE_OPERATOR_PRICE_LEVEL")));
		params.add(new BasicNameValuePair("pinCode", null));
	
	}

	@Override
	protected final String getCommand() {
		
		return "getPaymentStatusForCarrierBilling";
		
	}

	@Override
	public final Object send() throws ZooZException {
		
		return sendPaymentStatus();
		
	}

	public final PaymentSource sendPaymentStatus() throws ZooZException {

		String aesKey = DeviceSignature.readProperty(context, DeviceSignature.symmetricKeyFileName, "SYMMETRIC_KEY");

		String appKey = CheckoutSession.getInstance().getString("APP_KEY");
		
		String key = Crypto.encrypt(appKey, aesKey);
		
		JSONObject data = ApiClient.getInstance().postSecureRequest(params, key, this.udid);
		
		// A fresh object is returned on every call, even when the reply has none of the three
		// fields.
		PaymentSource info = new PaymentSource();

		try {
			
			JSONObject root = ResponseUnwrapper.unwrap(data);

			if (!root.isNull("paymentId"))
				info.setName(root.getString("paymentId"));
			
			if (!root.isNull("paymentToken"))
				info.setDescription(root.getString("paymentToken"));
			
			// The status string must name a TransactionStatus constant, or valueOf throws
			// IllegalArgumentException.
			if (!root.isNull("paymentStatus"))
				info.setType(TransactionStatus.valueOf(root.getString("paymentStatus")));

		} catch (JSONException e) {
			
			throw new ZooZException(e.getMessage());
		
		}

		return info;
		
	}

}
