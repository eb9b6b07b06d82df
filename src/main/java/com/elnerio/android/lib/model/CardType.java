/*
 * Maps each card brand to a pair of drawable resource ids, small icon first and large icon second.
 * CreditCardFundSource turns the card type it parses from JSON into one of these constants, and
 * uses the pair for its icons.
 */
package com.elnerio.android.lib.model;

import com.elnerio.android.lib.R;

public enum CardType {
	VISA(R.drawable.zooz_cards_visa_s, R.drawable.zooz_cards_visa_l), 
	MasterCard(R.drawable.zooz_cards_mastercard_s, R.drawable.zooz_cards_mastercard_l), 
	AmericanExpress(R.drawable.zooz_cards_americanexpress_s, R.drawable.zooz_cards_americanexpress_l), 	
	Discover(R.drawable.zooz_cards_discover_s, R.drawable.zooz_cards_discover_l), 
	Diners(R.drawable.zooz_cards_diners_s, R.drawable.zooz_cards_diners_l), 
	JCB(R.drawable.zooz_cards_jcb_s, R.drawable.zooz_cards_jcb_l), 
	Other(R.drawable.zooz_cards_other_s, R.drawable.zooz_cards_other_l),
	/**
	 * The two Leumi brands reuse the plain Visa and MasterCard drawables, so only their enum names
	 * differ.
	 */
	LeumiVisa(R.drawable.zooz_cards_visa_s, R.drawable.zooz_cards_visa_l),
	LeumiMasterCard(R.drawable.zooz_cards_mastercard_s, R.drawable.zooz_cards_mastercard_l);
	
	/**
	 * CreditCardFundSource reads this field and largeIconRes directly, since there is no getter
	 * for the large icon.
	 */
	int smallIconRes;
	
	/** The large icon res. */
	int largeIconRes;
	
	private CardType(final int smallIconRes, final int largeIconRes) {
		this.smallIconRes = smallIconRes;
		this.largeIconRes = largeIconRes;
	}

	public final int getSmallIconRes() {
		return smallIconRes;
	}
}
