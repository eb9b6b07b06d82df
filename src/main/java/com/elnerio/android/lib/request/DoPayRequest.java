package com.elnerio.android.lib.request;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.model.DwollaFundSource;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.PaymentSource;
import com.elnerio.android.lib.model.QiwiPaymentMethod;
import com.elnerio.android.lib.model.a.PaymentMethod;
import com.elnerio.android.lib.model.a.TransactionStatus;
import com.elnerio.android.lib.util.ApiClient;
import com.elnerio.android.lib.util.Crypto;
import com.elnerio.android.lib.util.DeviceSignature;
import com.elnerio.android.lib.util.ResponseUnwrapper;
import com.elnerio.android.lib.util.ZooZException;

public final class DoPayRequest extends ApiRequest {
	private PaymentMethod fundSourceType;
	/**
	 * A constructor for a payment request result.
	 * 
	 * @param context the context
	 * @param pinCode A pin code entered by the user
	 * @param amount the amount we wish to pay
	 * @param currencyCode the amount's currency value
	 * @param fundSourceId the ZooZ identifier for our fund source
	 * @param trxGUID our own given GUID for this transaction
	 * @param fundSourceType the abstract type of fund source 
	 */
	public DoPayRequest(Context context, String pinCode, double amount,
			String currencyCode, int fundSourceId, String trxGUID,
			PaymentMethod fundSourceType) {
		super(context);
		addUserDetails();
		this.fundSourceType = fundSourceType;
		addParam("amount", String.valueOf(amount));
		addParam("currencyCode", currencyCode);
		addParam("trxGUID", trxGUID);
		addParam("pinCode", Crypto.hashToBase64(pinCode));
		addParam("fundSourceId", String.valueOf(fundSourceId));
		addInvoice();
	}

	@Override
	protected String getCommand() {
		return "doPay";
	}

	@Override
	public Object send() throws ZooZException {
		return executeDoPay();
	}

	/**
	 * Method to execute the pay operation and generate a {@link PaymentSource} object
	 * 
	 * @return The payment source i.e. PaymentInfo for Qiwi, CheckoutPayment for Dwolla or a plain PaymentSource
	 * @throws ZooZException on failure
	 */
	public PaymentSource executeDoPay() throws ZooZException {
		String symmetricKeyB64 = DeviceSignature.readProperty(
				context, DeviceSignature.symmetricKeyFileName,
				"SYMMETRIC_KEY");
		String encryptedAppKey = Crypto.encrypt(CheckoutSession.getInstance().getString(
				"APP_KEY"), symmetricKeyB64);
		// do API call
		JSONObject json = ApiClient.getInstance().postSecureRequest(params, encryptedAppKey, udid);
		
		PaymentSource paymentSource = new PaymentSource();
		FundSource fundSource = (FundSource) CheckoutSession.getInstance().getValue(
				"SELECTED_FUND_SOURCE");
		try {
			JSONObject jRes = ResponseUnwrapper.unwrap(json);
			
			switch (fundSourceType) {
			case Qiwi:
					paymentSource = new PaymentInfo();
					((QiwiPaymentMethod)fundSource).resetType();
					if (!jRes.isNull("referenceId"))  {
						String walletId = jRes.getString("referenceId");
						if (fundSource != null && fundSource instanceof QiwiPaymentMethod) {
							((QiwiPaymentMethod)fundSource).setWalletId(walletId);
						}
					}
					if (!jRes.isNull("qiwiRedirectUrl")) {
						String message = jRes.getString("qiwiRedirectUrl");
						((PaymentInfo)paymentSource).setMessage(message);
						if (fundSource != null && fundSource instanceof QiwiPaymentMethod) {
							((QiwiPaymentMethod)fundSource).setWalletLabel(message);
						}
					}
				break;
			case Dwolla:
				paymentSource = new CheckoutPayment();
				((DwollaFundSource)fundSource).resetType();
				if (!jRes.isNull("checkoutId")) {
					String checkoutId = jRes.getString("checkoutId");
					((CheckoutPayment)paymentSource).setCheckoutId(checkoutId);
					if (fundSource != null && fundSource instanceof DwollaFundSource) {
						((DwollaFundSource)fundSource).setCheckoutId(checkoutId);
					}
				}
				break;
				default:
					break;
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
			
			fundSource.resetType();
		} catch (JSONException e) {
			throw new ZooZException(e.getMessage());
		}
		return paymentSource;
	}
}
