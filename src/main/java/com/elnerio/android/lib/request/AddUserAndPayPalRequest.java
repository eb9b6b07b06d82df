package com.elnerio.android.lib.request;

import android.content.Context;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.model.PayPalPaymentMethod;
import com.elnerio.android.lib.util.ApiClient;
import com.elnerio.android.lib.util.DeviceSignature;
import com.elnerio.android.lib.util.ResponseUnwrapper;
import com.elnerio.android.lib.util.StringUtils;
import com.elnerio.android.lib.util.ZooZException;

public final class AddUserAndPayPalRequest extends ApiRequest {
	/**
	 * A constructor for Add User & PayPal pre-approval API.
	 * 
	 * @param context the context
	 */
	public AddUserAndPayPalRequest(Context context) {
		super(context);

		addUserDetails();

		// trxGUID
		if (StringUtils
				.isEmpty(CheckoutSession.getInstance().getString(
						"TRX_GUID"))) {
			UUID uuid = UUID.randomUUID();
			CheckoutSession.getInstance().putValue("TRX_GUID",
					uuid.toString());
		}
		addParam("trxGUID", CheckoutSession.getInstance().getString(
				"TRX_GUID"));
		addDeviceSignature();
	}

	@Override
	protected String getCommand() {
		return "addUserAndPayPal";
	}

	@Override
	public Object send() throws ZooZException {
		return executePayPalPreapproval();
	}

	/**
	 * Method to execute the add user and PayPal pre-approval API
	 * 
	 * @return the pre-approval key, or null if none was returned
	 * @throws ZooZException
	 */
	public String executePayPalPreapproval() throws ZooZException {
		JSONObject json = ApiClient.getInstance().postRequest(params);

		String redirectUrl = null;
		PayPalPaymentMethod fundSource = (PayPalPaymentMethod) CheckoutSession
				.getInstance().getValue("SELECTED_FUND_SOURCE");
		try {
			JSONObject jRes = ResponseUnwrapper.unwrap(json);

			if (!jRes.isNull("symmetricKey")) {
				String symmetricKey = jRes
						.getString("symmetricKey");
				DeviceSignature.writeProperty(context,
						DeviceSignature.symmetricKeyFileName,
						"SYMMETRIC_KEY", symmetricKey);
			}
			if (!jRes.isNull("fundSourceId")) {
				fundSource.setFundSourceId(jRes
						.getInt("fundSourceId"));
			}
			if (!jRes.isNull("preapprovalKey")) {
				redirectUrl = jRes.getString("preapprovalKey");
				fundSource.setPreapprovalKey(redirectUrl);
			}
			if (!jRes.isNull("accountEmail")) {
				fundSource.setAccountEmail(jRes
						.getString("accountEmail"));
			}
			fundSource.resetType();
		} catch (JSONException e) {
			throw new ZooZException(e.getMessage());
		}
		return redirectUrl;
	}
}
