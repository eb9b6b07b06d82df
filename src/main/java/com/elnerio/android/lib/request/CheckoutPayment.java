package com.elnerio.android.lib.request;

import com.elnerio.android.lib.model.PaymentSource;

public final class CheckoutPayment extends PaymentSource {
	private String checkoutId;

	public String getCheckoutId() {
		return checkoutId;
	}

	public void setCheckoutId(String checkoutId) {
		this.checkoutId = checkoutId;
	}
}
