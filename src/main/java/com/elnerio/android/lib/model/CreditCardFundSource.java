/*
 * Holds a saved credit card's last four digits, holder name, brand and expiry, filled from a JSON
 * object or through setters. Two cards count as the same when they have the same last four digits
 * and the same brand, and the fund source id is not compared. The brand supplies the name and both
 * icons, and the last four digits act as the description.
 */
package com.elnerio.android.lib.model;

import android.text.TextUtils;

import com.elnerio.android.lib.model.a.PaymentMethod;
import com.elnerio.android.lib.util.ZooZException;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardFundSource extends FundSource implements Serializable {

	private String lastFourDigits;
	private String cardHolderName;
	private CardType cardType;
	private Date validDate;	
	private PaymentMethod type;

	@Override
	public final String getName() {
		return cardType.name();
	}

	public final void setCardType(final CardType paramCardType) {
		cardType = paramCardType;
	}

	public final void setLastFourDigits(final String paramLastFourDigits) {
		lastFourDigits = paramLastFourDigits;
	}

	public final void setValidDate(final Date paramValidDate) {
		validDate = paramValidDate;
	}

	@Override
	public final void loadFromJson(final JSONObject obj) throws ZooZException {
		
		// The superclass call reads fundSourceId first, and then the card fields are read from the
		// same object.
		super.loadFromJson(obj);		
		
		try {
			// Retrieve the card holder name
			if (!obj.isNull("cardHolderName")) {
				cardHolderName = obj.getString("cardHolderName");
			}

			// Retrieve the card expiration date
			if (!obj.isNull("validDate")) {
				// The value is taken as epoch milliseconds, the unit that the java.util.Date(long)
				// constructor expects.
				validDate = new Date(obj.getLong("validDate"));
			}

			// Retrieve the last 4 digits
			if (!obj.isNull("lastFourDigits")) {
				lastFourDigits = obj.getString("lastFourDigits");
			}
			
			// Retrieve the card type
			if (!obj.isNull("subtype")) {
				// valueOf needs the exact constant name, such as "VISA" or "MasterCard". An
				// unknown name throws IllegalArgumentException, which the second catch turns into
				// a ZooZException.
				cardType = CardType.valueOf(obj.getString("subtype"));
			}
			
			// Sets type to CreditCard so that getType returns a value after every successful load.
			resetType();

		} catch (final JSONException e) {
			throw new ZooZException(e.getMessage());
		} catch (final IllegalArgumentException e) {
			throw new ZooZException(e.getMessage());
		}
	}

	public String getCardHolderName() {
		
		return cardHolderName;
	}

	public void setCardHolderName(final String paramCardHolderName) {
		
		this.cardHolderName = paramCardHolderName;
	}

	public final CardType getCardType() {
		return cardType;
	}

	public final Date getValidDate() {
		return validDate;
	}

	@Override
	public final int getIconSmall() {
		return cardType.smallIconRes;
	}

	@Override
	public final int getIconLarge() {
		return cardType.largeIconRes;
	}

	public final String getLastFourDigits() {
		return lastFourDigits;
	}

	@Override
	public final String getDescription() {
		return lastFourDigits;
	}
	
	/**
	 * This replaces the superclass equality on fundSourceId. TextUtils.equals counts two null
	 * digit strings as equal.
	 */
	@Override
	public boolean equals(final Object object) {
		boolean equal = false;
		
		if (object instanceof CreditCardFundSource) {
			final CreditCardFundSource newFundSource = (CreditCardFundSource) object;
			if (TextUtils.equals(newFundSource.lastFourDigits, lastFourDigits) && newFundSource.cardType == cardType) {
				equal = true;
			}
		}
		
		return equal;
	}

	@Override
	public int hashCode() {
		// Sums the hash codes of the same two fields that equals compares, with 0 for null, so
		// equal cards give the same hash.
		return (lastFourDigits == null ? 0 : lastFourDigits.hashCode()) + (cardType == null ? 0 : cardType.hashCode());
	}

	@Override
	public PaymentMethod getType() {
		return type;
	}

	@Override
	public void resetType() {
		type = PaymentMethod.CreditCard;
	}
}
