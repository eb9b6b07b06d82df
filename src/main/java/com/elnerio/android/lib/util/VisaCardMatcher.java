/*
 * Recognises a card type by a leading 4, and accepts 13- or 16-digit numbers with a 3-digit CVV.
 */
package com.elnerio.android.lib.util;

import com.elnerio.android.lib.model.CardType;

public final class VisaCardMatcher implements CardTypeMatcher
{

	@Override
	public final CardType detectType(String cardNumber) 
	{
    	if (cardNumber.length() > 0 && cardNumber.startsWith("4"))
    	{
    		return CardType.VISA;
    	}
		// null means this matcher does not claim the number.
		return null;
	}

	@Override
	public final boolean isValidNumberLength(String cardNumber) 
	{
    	int length = cardNumber.length();
    	return length == 13 || length == 16; 
	}

	@Override
	public final boolean isValidCvvLength(String cvv) 
	{
    	return cvv.length() == 3;
	}

}
