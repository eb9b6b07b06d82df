/*
 * Per-type card contract: detect the type by prefix, or return null, and check the number and CVV
 * lengths.
 */
package com.elnerio.android.lib.util;

import com.elnerio.android.lib.model.CardType;

public interface CardTypeMatcher
{
	public CardType detectType(String cardNumber);
	public boolean isValidNumberLength(String cardNumber);
	public boolean isValidCvvLength(String cvv);
}
