/*
 * Recognises a card type by the prefix 36 or a three-digit prefix from 300 to 305, and requires a
 * 14-digit number and a 3-digit CVV.
 */
package com.elnerio.android.lib.util;

import com.elnerio.android.lib.model.CardType;

public final class DinersCardMatcher implements CardTypeMatcher
{

	@Override
	public final CardType detectType(String cardNumber) 
	{
		if (cardNumber.length() > 1 && cardNumber.startsWith("3"))
		{
			if (cardNumber.startsWith("36"))
			{
				return CardType.Diners;
			}
			else if (cardNumber.length() > 2 && cardNumber.startsWith("30"))
			{
				// "3041..." gives 304, inside the range, while "3061..." gives 306 and ends in
				// null. The input must be digits, or parseInt throws.
				String prefix = cardNumber.substring(0, 3);
				int prefixNumber = Integer.parseInt(prefix);
				if (prefixNumber >= 300 && prefixNumber <= 305)
				{
					return CardType.Diners;
				}
			}
		}
		return null;
	}

	@Override
	public final boolean isValidNumberLength(String cardNumber) 
	{
    	return cardNumber.length() == 14;  
	}

	@Override
	public final boolean isValidCvvLength(String cvv) 
	{
    	return cvv.length() == 3;
	}

}
