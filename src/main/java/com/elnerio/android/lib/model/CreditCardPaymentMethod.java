/*
 * Holds the details entered for one credit card payment: holder name, CVV, card id, user id
 * number, ZIP code and email, each set through a plain setter. Equality and hashing depend only on
 * the card id, and the payment type stays null until resetType sets it to CreditCard.
 */
package com.elnerio.android.lib.model;

import android.text.TextUtils;

import com.elnerio.android.lib.model.a.PaymentMethod;
import com.elnerio.android.lib.util.StringUtils;

/**
 * Represents a credit card payment method.
 *
 */
public final class CreditCardPaymentMethod extends CreditCardFundSource {

	private PaymentMethod paymentType;
	private String addressZip;
	private String email;
	private String userIdNumber;
	private String holderName;
	private String cardId;
	private String cvv;

	@Override
	public void setCardHolderName(final String holderName) {
		this.holderName = holderName;
	}

	public void setCvv(final String cvv) {
		this.cvv = cvv;
	}

	public void setUserIdNumber(final String userIdNumber) {
		this.userIdNumber = userIdNumber;
	}

	public void setAddressZip(final String addressZip) {
		this.addressZip = addressZip;
	}

	public void setEmail(final String email) {
		this.email = email;
	}

    public void setCardId(final String cardId) {
    	this.cardId = cardId;
    }

	@Override
	public String getCardHolderName() {
		// A null local name falls back to the parent's holder name, so passing null to
		// setCardHolderName restores the inherited value.
		return holderName != null ? holderName : super.getCardHolderName();
	}

	public String getCvv() {
		return cvv;
	}

	public String getCardId() {
		return cardId;
	}

	public String getUserIdNumber() {
		return userIdNumber;
	}

	public String getAddressZip() {
		return addressZip;
	}

	public String getEmail() {
		return email;
	}

	@Override
	public PaymentMethod getType() {
		return paymentType;
	}

	@Override
	public boolean equals(final Object object) {
		if (!(object instanceof CreditCardPaymentMethod)) {
			return false;
		}

		// TextUtils.equals treats two null ids as equal, so two cards without an id compare equal
		// whatever their other fields hold.
		return TextUtils.equals(((CreditCardPaymentMethod) object).cardId, this.cardId);
	}

	@Override
	public int hashCode() {
		// Null and empty ids both hash to 0, which keeps hashCode consistent with equals.
		return StringUtils.isEmpty(this.cardId) ? 0 : this.cardId.hashCode();
	}

	@Override
	public void resetType() {
		paymentType = PaymentMethod.CreditCard;
	}
}
