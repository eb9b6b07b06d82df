package com.elnerio.android.lib.model;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.a.PaymentMethod;
import com.elnerio.android.lib.util.ResponseUnwrapper;
import com.elnerio.android.lib.util.ZooZException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class DwollaFundSource.
 */
public final class DwollaFundSource extends FundSource {

	/** The type. */
	private PaymentMethod type;
	
	/** The checkout id. */
	private String checkoutId;
	
	/** The email. */
	private String email;
	
	private String firstName;
	private String lastName;
	private String address;
	private String city;
	private String zip;
	
	/**
	 * Instantiates a new dwolla fund source.
	 */
	public DwollaFundSource() {
		// Set at construction, so getType is non-null before any load.
		this.type = PaymentMethod.Dwolla;
	}
	
	/**
	 * Gets the name.
	 *
	 * @return the name
	 * @see com.elnerio.android.lib.model.FundSource#getName()
	 */
	@Override
	public final String getName() {
		return "Dwolla";
	}
	
	/**
	 * Sets the email.
	 *
	 * @param paramEmail the new email
	 */
	public final void setEmail(final String paramEmail) {
		email = paramEmail;
	}
		
	/**
	 * Load from json.
	 *
	 * @param obj the obj
	 * @throws ZooZException the zoo z exception
	 * @see com.elnerio.android.lib.model.FundSource#loadFromJson(org.json.JSONObject)
	 */
	@Override
	public final void loadFromJson(final JSONObject obj) throws ZooZException {
		
		super.loadFromJson(obj);
		
		try {
			// Unlike the other fund sources, checkoutId is read from the unwrapped response.
			// super.loadFromJson read fundSourceId from obj itself.
			final JSONObject result = ResponseUnwrapper.unwrap(obj);
			
			// Retrieve the checkout id
			if (!result.isNull("checkoutId")) {
				checkoutId = result.getString("checkoutId");
			
			}
			
			type = PaymentMethod.Dwolla;
			
		} catch (final JSONException e) {
			throw new ZooZException(e.getMessage());
		}
	}
	
	/**
	 * Gets the description.
	 *
	 * @return the description
	 * @see com.elnerio.android.lib.model.FundSource#getDescription()
	 */
	@Override
	public final String getDescription() {
		// The description mirrors the fixed name "Dwolla".
		return getName();
	}
		
	/**
	 * Gets the icon small.
	 *
	 * @return the icon small
	 * @see com.elnerio.android.lib.model.FundSource#getIconSmall()
	 */
	@Override
	public final int getIconSmall() {
		return R.drawable.zooz_cards_dwolla_s;
	}
	
	/**
	 * Gets the icon large.
	 *
	 * @return the icon large
	 * @see com.elnerio.android.lib.model.FundSource#getIconLarge()
	 */
	@Override
	public final int getIconLarge() {
		return R.drawable.zooz_cards_dwolla_l;
	}
		
	/**
	 * Gets the type.
	 *
	 * @return the type
	 * @see com.elnerio.android.lib.model.FundSource#getType()
	 */
	@Override
	public final PaymentMethod getType() {
		return type;
	}
	
	/**
	 * Reset type.
	 *
	 * @see com.elnerio.android.lib.model.FundSource#resetType()
	 */
	@Override
	public final void resetType() {
		// Restores Dwolla, the only type this class uses.
		type = PaymentMethod.Dwolla;		
	}

	/**
	 * Sets the checkout id.
	 *
	 * @param paramCheckoutId the new checkout id
	 */
	public final void setCheckoutId(final String paramCheckoutId) {
		checkoutId = paramCheckoutId;
	}

	public final void setFirstName(final String firstName) {
		this.firstName = firstName;
	}

	public final void setLastName(final String lastName) {
		this.lastName = lastName;
	}

	public final void setAddress(final String address) {
		this.address = address;
	}

	public final void setCity(final String city) {
		this.city = city;
	}

	public final void setZip(final String zip) {
		this.zip = zip;
	}
}
