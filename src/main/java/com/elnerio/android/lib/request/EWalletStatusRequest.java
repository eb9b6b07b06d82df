package com.elnerio.android.lib.request;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.model.PaymentSource;
import com.elnerio.android.lib.model.a.TransactionStatus;
import com.elnerio.android.lib.util.ApiClient;
import com.elnerio.android.lib.util.Crypto;
import com.elnerio.android.lib.util.DeviceSignature;
import com.elnerio.android.lib.util.ResponseUnwrapper;
import com.elnerio.android.lib.util.ZooZException;

public final class EWalletStatusRequest extends ApiRequest {
	/**
	 * A constructor for a payment request result.
	 * 
	 * @param context the context
	 * @param trxGUID our own given GUID for this transaction
	 */
	public EWalletStatusRequest(Context context, String trxGUID) {
		super(context);
		addParam("trxGUID", trxGUID);
		addUserDetails();
		addInvoice();
		addDeviceSignature();
	}

	@Override
	protected String getCommand() {
		return "getPaymentStatusForEWallet";
	}

	@Override
	public Object send() throws ZooZException {
		return executeEWalletStatus();
	}

	/**
	 * Method to execute the EWallet status API and generate a PaymentSource object
	 * 
	 * @return a payment source holding the payment status
	 * @throws ZooZException
	 */
	public PaymentSource executeEWalletStatus() throws ZooZException {
		String symmetricKeyB64 = DeviceSignature.readProperty(context,
				DeviceSignature.symmetricKeyFileName, "SYMMETRIC_KEY");
		String encryptedAppKey = Crypto.encrypt(CheckoutSession.getInstance()
				.getString("APP_KEY"), symmetricKeyB64);
		// do API call
		JSONObject json = ApiClient.getInstance().postSecureRequest(params,
				encryptedAppKey, udid);

		PaymentSource paymentSource = new PaymentSource();
		
		try {
			JSONObject data = ResponseUnwrapper.unwrap(json);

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
