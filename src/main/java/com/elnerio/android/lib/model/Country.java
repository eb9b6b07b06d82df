/*
 * Describes the six countries offered in a country picker and gives each one a code, a localized
 * name and a phone prefix. The two static helpers build parallel arrays from values(), so the same
 * index refers to the same country in both. Two boolean checks split Germany and the Netherlands
 * from the other four.
 */
package com.elnerio.android.lib.model;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.util.ResourceUtils;

public enum Country {
	Denmark, Finland, Germany, Netherlands, Norway, Sweden;

	/**
	 * Entries follow declaration order, from Denmark at index 0 to Sweden at index 5, matching the
	 * order in getPhonePrefixes.
	 */
	public static CharSequence[] getDisplayNames() {

		final Country[] countries = Country.values();
		final CharSequence[] displayNames = new CharSequence[countries.length];
		for (int i = 0; i < displayNames.length; i++) {
			displayNames[i] = countries[i].getDisplayName();
		}

		return displayNames;
	}

	public static CharSequence[] getPhonePrefixes() {

		final Country[] countries = Country.values();
		final CharSequence[] phonePrefixes = new CharSequence[countries.length];
		for (int i = 0; i < phonePrefixes.length; i++) {
			phonePrefixes[i] = countries[i].getPhonePrefix();
		}

		return phonePrefixes;
	}

	/**
	 * Returns the two-letter code for the constant, for example Germany gives "DE".
	 */
	public final String getCountryCode() {
		String countryCode = null;

		switch (this) {
		case Denmark:
			countryCode = "DK";
			break;
		case Finland:
			countryCode = "FI";
			break;
		case Germany:
			countryCode = "DE";
			break;
		case Netherlands:
			countryCode = "NL";
			break;
		case Norway:
			countryCode = "NO";
			break;
		case Sweden:
			countryCode = "SE";
			break;
		}

		
		return countryCode;
	}

	/**
	 * Looks up a localized string resource picked by the switch, so the text follows the device
	 * language.
	 */
	public final String getDisplayName() {
		int resId = 0;

		switch (this) {
		case Denmark:
			resId = R.string.denmark;
			break;
		case Finland:
			resId = R.string.finland;
			break;
		case Germany:
			resId = R.string.germany;
			break;
		case Netherlands:
			resId = R.string.netherlands;
			break;
		case Norway:
			resId = R.string.norway;
			break;
		case Sweden:
			resId = R.string.sweden;
			break;
		}

		final String countryDisplay = ResourceUtils.getString(resId);

		return countryDisplay;
	}

	/**
	 * Returns the international dialing prefix with a leading plus, for example Finland gives
	 * "+358".
	 */
	public final String getPhonePrefix() {
		String phonePrefix = null;

		switch (this) {
		case Denmark:
			phonePrefix = "+45";
			break;
		case Finland:
			phonePrefix = "+358";
			break;
		case Germany:
			phonePrefix = "+49";
			break;
		case Netherlands:
			phonePrefix = "+31";
			break;
		case Norway:
			phonePrefix = "+47";
			break;
		case Sweden:
			phonePrefix = "+46";
			break;
		}

		return phonePrefix;
	}

	/**
	 * Returns false for Germany and the Netherlands and true for the other four countries, so it
	 * is always the negation of isGermanyOrNetherlands.
	 */
	public final boolean isSupportsNoPhone() {
		
		final boolean supportsNoPhone = ((this != Germany) && (this != Netherlands));
		
		return supportsNoPhone;
	}

	public final boolean isGermanyOrNetherlands() {
		final boolean isGermanyOrNetherlands = (this == Germany) || (this == Netherlands);
		
		return isGermanyOrNetherlands;
	}
}
