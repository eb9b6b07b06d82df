/*
 * Recognises a card type by a two-digit prefix from 51 to 55, and accepts numbers of 16, 8 or 9
 * digits with a 3-digit CVV.
 */
package com.elnerio.android.lib.util;

import com.elnerio.android.lib.model.CardType;

public final class MasterCardMatcher implements CardTypeMatcher
{

	@Override
	public final CardType detectType(String cardNumber) 
	{
    	if (cardNumber.length() > 1 && cardNumber.startsWith("5"))
    	{
    		// "54..." parses to 54 and matches, while "56..." gives 56 and ends in null.
    		String prefix = cardNumber.substring(0, 2);
    		int prefixNumber = Integer.parseInt(prefix);
    		if (prefixNumber >= 51 && prefixNumber <= 55)
    		{
    			return CardType.MasterCard;
    		}
    	}
    	return null;
	}

	@Override
	public final boolean isValidNumberLength(String cardNumber) 
	{
    	int length = cardNumber.length();
    	return length == 16 || length == 8 || length == 9;
	}

	@Override
	public final boolean isValidCvvLength(String cvv) 
	{
    	return cvv.length() == 3;
	}

}
