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
	private String issuer;
	private String lastFour;
	private String expiryDate;
	private String token;
	private String cardId;
	private String holderName;

	@Override
	public void setCardHolderName(final String token) {
		this.token = token;
	}

	public void setHolderName(final String holderName) {
		this.holderName = holderName;
	}

	public void setExpiryDate(final String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public void setIssuer(final String issuer) {
		this.issuer = issuer;
	}

	public void setLastFour(final String lastFour) {
		this.lastFour = lastFour;
	}

    public void setCardId(final String cardId) {
    	this.cardId = cardId;
    }

	@Override
	public String getCardHolderName() {
		return token != null ? token : super.getCardHolderName();
	}

	public String getHolderName() {
		return holderName;
	}

	public String getCardId() {
		return cardId;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public String getIssuer() {
		return issuer;
	}

	public String getLastFour() {
		return lastFour;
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

		return TextUtils.equals(((CreditCardPaymentMethod) object).cardId, this.cardId);
	}

	@Override
	public int hashCode() {
		return StringUtils.isEmpty(this.cardId) ? 0 : this.cardId.hashCode();
	}

	@Override
	public void resetType() {
		paymentType = PaymentMethod.CreditCard;
	}
}
