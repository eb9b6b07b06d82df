package com.ixrerex.netswipe.sdk.device;

import com.ixrerex.netswipe.sdk.enums.CreditCardType;

/**
 * Card number rules: card type by prefix, length, grouping in blocks and the Luhn check.
 * Spaces in the given numbers are ignored.
 */
public class CardNumberFormatter {

	private static StringBuilder digits(StringBuilder number) {
		StringBuilder digits = new StringBuilder();
		for (int i = 0; i < number.length(); i++) {
			if (number.charAt(i) != ' ')
				digits.append(number.charAt(i));
		}
		return digits;
	}

	private static int prefix(StringBuilder digits, int length) {
		return digits.length() < length ? -1 : Integer.parseInt(digits.substring(0, length));
	}

	public static CreditCardType detectCardType(StringBuilder number) {
		StringBuilder d = digits(number);
		int p2 = prefix(d, 2), p3 = prefix(d, 3), p4 = prefix(d, 4), p6 = prefix(d, 6);
		if (p2 == 34 || p2 == 37)
			return CreditCardType.AMERICAN_EXPRESS;
		if ((p3 >= 300 && p3 <= 305) || p2 == 36 || p2 == 38 || p2 == 39)
			return CreditCardType.DINERS_CLUB;
		if (p4 >= 3528 && p4 <= 3589)
			return CreditCardType.JCB;
		if (p4 == 6011 || p2 == 65 || (p3 >= 644 && p3 <= 649) || (p6 >= 622126 && p6 <= 622925))
			return CreditCardType.DISCOVER;
		if (p2 == 62)
			return CreditCardType.CHINA_UNIONPAY;
		if ((p2 >= 51 && p2 <= 55) || (p4 >= 2221 && p4 <= 2720))
			return CreditCardType.MASTER_CARD;
		if (d.length() > 0 && d.charAt(0) == '4')
			return CreditCardType.VISA;
		return CreditCardType.UNKNOWN;
	}

	/**
	 * @return the block lengths of the grouped number: 4-6-5 (Amex), 4-6-4 (Diners), else 4-4-4-4
	 */
	private static int[] blocks(CreditCardType type) {
		if (type == CreditCardType.AMERICAN_EXPRESS)
			return new int[] { 4, 6, 5 };
		if (type == CreditCardType.DINERS_CLUB)
			return new int[] { 4, 6, 4 };
		return new int[] { 4, 4, 4, 4 };
	}

	/**
	 * @return the number of digits of a card of the given type, plus the spaces between the blocks if grouped
	 */
	public static int getExpectedLength(StringBuilder number, boolean grouped, CreditCardType type) {
		int[] blocks = blocks(type);
		int length = grouped ? blocks.length - 1 : 0;
		for (int block : blocks)
			length += block;
		return length;
	}

	public static int getMaxLength(StringBuilder number, boolean grouped) {
		return getExpectedLength(number, grouped, detectCardType(number));
	}

	/**
	 * @return a new StringBuilder with the digits of the number in blocks separated by spaces
	 */
	public static StringBuilder format(StringBuilder number) {
		StringBuilder d = digits(number);
		StringBuilder grouped = new StringBuilder();
		int[] blocks = blocks(detectCardType(d));
		for (int i = 0, b = 0, end = blocks[0]; i < d.length(); i++) {
			if (i == end && b + 1 < blocks.length) {
				grouped.append(' ');
				end += blocks[++b];
			}
			grouped.append(d.charAt(i));
		}
		d.setLength(0);
		return grouped;
	}

	/**
	 * @return whether the digits pass the Luhn check
	 */
	public static boolean isValidNumber(StringBuilder number) {
		StringBuilder d = digits(number);
		int sum = 0;
		for (int i = d.length() - 1, n = 0; i >= 0; i--, n++) {
			int digit = d.charAt(i) - '0';
			if (n % 2 == 1)
				digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
			sum += digit;
		}
		return d.length() > 0 && sum % 10 == 0;
	}
}
