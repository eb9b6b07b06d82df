/*
 * A PaymentSource that also carries a message string, read and set through plain accessors.
 */
package com.elnerio.android.lib.request;

import com.elnerio.android.lib.model.PaymentSource;

public final class PaymentInfo extends PaymentSource {
	
	private String message;

	public final String getMessage() {
		return message;
	}

	public final void setMessage(String message) {
		this.message = message;
	}
	
}
