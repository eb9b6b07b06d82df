/*
 * Maps a three-letter currency id to a display symbol, either a fixed string or one character
 * built from a code point.
 */
package com.elnerio.android.lib.util;

public final class CurrencySymbols 
{
	private static final String CAD_SYMBOL = "C" + String.valueOf('$');
	private static final String HKD_SYMBOL = "HK" + String.valueOf('$');
	private static final String RUB_SYMBOL = "py" + (char)0x0431;
	
	/**
	 * Ids mapped to a code point return that single char as a string, while AUD, TRY, CAD, HKD,
	 * ZAR and RUB return their fixed strings at once. An unknown id leaves the code point at zero
	 * and yields a one-character string of char 0. A null id throws on equals.
	 */
	public static String getCurrencySymbol(String currencyId)
	{
		int currency = 0;
		// This test sits outside the else-if chain, but ILS matches none of the later ids, so it
		// reaches the final return with its code point kept.
		if (currencyId.equals("ILS"))
		{
			currency = 0x20AA;
		}
		if (currencyId.equals("USD"))
		{
			currency = 0x24;
		}
		else if (currencyId.equals("GBP"))
		{
			currency = 0xA3;
		}
		else if (currencyId.equals("EUR"))
		{
			currency = 0x20AC;
		}
		else if (currencyId.equals("AUD"))
		{
			return "A$";
		}
		else if (currencyId.equals("TRY"))
		{
			return "TL";
		}
		else if (currencyId.equals("CAD"))
		{
			return CAD_SYMBOL;
		}
		else if (currencyId.equals("JPY"))
		{
			currency = 0xA5;
		}
		else if (currencyId.equals("HKD"))
		{
			return HKD_SYMBOL;
		}
		else if (currencyId.equals("ZAR"))
		{
			return "R";
		}
		else if (currencyId.equals("RUB"))
		{
			return RUB_SYMBOL;
		}
		
		return String.valueOf((char)currency);
	}

}
