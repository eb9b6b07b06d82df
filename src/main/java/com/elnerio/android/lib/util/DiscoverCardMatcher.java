/*
 * Recognises a card type by the prefix 65, 644 to 649, 6011, or 622126 to 622925, tried in that
 * order once enough digits exist. It requires a 16-digit number and a 3-digit CVV.
 */
package com.elnerio.android.lib.util;

import com.elnerio.android.lib.model.CardType;

public final class DiscoverCardMatcher implements CardTypeMatcher
{

	@Override
	public final CardType detectType(String cardNumber) 
	{
		int length = cardNumber.length();
    	if (length > 1 && cardNumber.startsWith("6"))
    	{
    		if (cardNumber.startsWith("65"))
    		{
    			return CardType.Discover;
    		}
    		else if (length > 2)
    		{
    			String prefix = cardNumber.substring(0, 3);
        		int prefixNumber = Integer.parseInt(prefix);
        		if (prefixNumber >= 644 && prefixNumber <= 649)
        		{
        			return CardType.Discover;
        		}
    			else if (length > 3 && cardNumber.startsWith("6011"))
        		{
    				return CardType.Discover;    				
        		}
    			else if (length > 5)
    			{
    				String prefix6 = cardNumber.substring(0, 6);
    				int prefixNumber6 = Integer.parseInt(prefix6);
    				if (prefixNumber6 >= 622126 && prefixNumber6 <= 622925)
    				{
    					return CardType.Discover;
    				}
    				
    			}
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
