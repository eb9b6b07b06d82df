/*
 * Recognises a card type by a four-digit prefix from 3528 to 3589, and requires a 16-digit number
 * and a 3-digit CVV.
 */
package com.elnerio.android.lib.util;

import com.elnerio.android.lib.model.CardType;

public final class JcbCardMatcher implements CardTypeMatcher
{

	@Override
	public final CardType detectType(String cardNumber) 
	{
		if (cardNumber.length() > 3 && cardNumber.startsWith("35"))
    	{
    		// "3530..." parses to 3530 and matches, while "3500..." does not. Non-digit input
    		// makes parseInt throw.
    		String prefix = cardNumber.substring(0, 4);
    		int prefixNumber = Integer.parseInt(prefix);
    		if (prefixNumber >= 3528 && prefixNumber <= 3589)
    		{
    			return CardType.JCB;    				
    		}
    	}
    	return null;
	}

	@Override
	public final boolean isValidNumberLength(String cardNumber) 
	{
		return cardNumber.length() == 16;
	}

	@Override
	public final boolean isValidCvvLength(String cvv) 
	{
		return cvv.length() == 3;
	}

}
