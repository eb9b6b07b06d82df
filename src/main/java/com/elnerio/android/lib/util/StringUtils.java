package com.elnerio.android.lib.util;

import java.text.NumberFormat;
import java.util.Locale;

public final class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** The amount in the default locale, with two decimals. */
	public static String formatAmount(double amount) {
		NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
		format.setMinimumFractionDigits(2);
		format.setMaximumFractionDigits(2);
		return format.format(amount);
	}

	public static String formatAmountWithCurrency(String amount, String currencyCode) {
		return amount + " " + CurrencySymbols.getCurrencySymbol(currencyCode);
	}

	/** The number in the default locale, as NumberFormat parses it back. */
	public static String asString(double value) {
		return NumberFormat.getInstance(Locale.getDefault()).format(value);
	}
}
