/*
 * Recognises a card type by the leading digits 34 or 37, and for that type requires a 15-digit
 * number and a 4-digit CVV.
 */
package com.elnerio.android.lib.util;

import com.elnerio.android.lib.model.CardType;

public final class AmexCardMatcher implements CardTypeMatcher
{

	@Override
	public final CardType detectType(String cardNumber) 
	{
    	if (cardNumber.length() > 1 && (cardNumber.startsWith("34") || cardNumber.startsWith("37")))
    	{
    		return CardType.AmericanExpress;
    	}
    	// null means this matcher does not claim the number.
    	return null;
	}

	@Override
	public final boolean isValidNumberLength(String cardNumber) 
	{
    	return cardNumber.length() == 15;
	}

	@Override
	public final boolean isValidCvvLength(String cvv) 
	{
    	return cvv.length() == 4;
	}

}
