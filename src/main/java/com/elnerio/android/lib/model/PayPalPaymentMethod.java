/*
 * Models a PayPal fund source that first loads the common fund source fields through the parent,
 * then reads a preapproval key and account email from the unwrapped response. The payment type
 * starts as PayPal and resetType restores it. Two instances are equal when their preapproval keys
 * and fund source ids match.
 */
package com.elnerio.android.lib.model;

import android.text.TextUtils;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.a.PaymentMethod;
import com.elnerio.android.lib.util.ZooZException;
import com.elnerio.android.lib.util.ResponseUnwrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a PayPal payment method.
 *
 */
public final class PayPalPaymentMethod extends FundSource {
	private PaymentMethod paymentType = PaymentMethod.PayPal;
	private String preapprovalKey;
	private String accountEmail;

	@Override
	public String getName() {
		return "PayPal";
	}

	public void setPreapprovalKey(final String preapprovalKey) {
		this.preapprovalKey = preapprovalKey;
	}

	@Override
	public void loadFromJson(final JSONObject json) throws ZooZException {
		// The parent load runs first, so a failure there throws before any PayPal field changes.
		super.loadFromJson(json);
		JSONObject paypalDetails;
		try {
			paypalDetails = ResponseUnwrapper.unwrap(json);
			// Keys that are missing or JSON null leave the current values untouched, including
			// ones stored earlier through the setters.
			if (paypalDetails.isNull("preapprovalKey") == false) {
				preapprovalKey = paypalDetails.getString("preapprovalKey");
			}
			if (paypalDetails.isNull("accountEmail") == false) {
				accountEmail = paypalDetails.getString("accountEmail");
			}
			paymentType = PaymentMethod.PayPal;
		} catch (JSONException e) {
			// JSON errors surface as ZooZException carrying only the original message; fields read
			// before the failure keep their new values.
			throw new ZooZException(e.getMessage());
		}

	}

	@Override
	public String getDescription() {
		return "";
	}

	public void setAccountEmail(final String accountEmail) {
		this.accountEmail = accountEmail;
	}

	@Override
	public int getIconSmall() {
		return R.drawable.zooz_cards_paypal_s;
	}

	@Override
	public int getIconLarge() {
		return R.drawable.zooz_cards_paypal_l;
	}

	public String getAccountEmail() {
		return accountEmail;
	}

	@Override
	public boolean equals(final Object object) {
		return ((object instanceof PayPalPaymentMethod))
			&& TextUtils.equals(((PayPalPaymentMethod) object).preapprovalKey, this.preapprovalKey)
			&& ((PayPalPaymentMethod) object).getFundSourceId() == this.getFundSourceId();
	}

	@Override
	public PaymentMethod getType() {
		return paymentType;
	}

	@Override
	public void resetType() {
		paymentType = PaymentMethod.PayPal;
	}

}
