package com.elnerio.android.lib.model;

import android.graphics.Bitmap;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.a.MessageDirection;
import com.elnerio.android.lib.model.a.PaymentMethod;
import com.elnerio.android.lib.util.ResourceUtils;
import com.elnerio.android.lib.util.ZooZException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class CarrierBillingFundSource.
 * 
 */
public final class CarrierBillingFundSource extends FundSource {
	
	/** The sms number. */
	private String smsNumber;
	
	/** The keyword. */
	private String keyword;
	
	/** The icon. */
	private Bitmap icon;
	
	/** The type. */
	private PaymentMethod fundSourceType;
	
	/** The billing type. */
	private MessageDirection billingType;
	
	/** The amount. */
	private double amount;
	
	/** The currency. */
	private String currency;
	
	/**
	 * Instantiates a new carrier billing fund source.
	 */
	public CarrierBillingFundSource() {
		// Set here as well as in loadFromJson, so getType is non-null on a fresh instance.
		this.fundSourceType = PaymentMethod.CarrierBilling;
	}
	
	/**
	 * Gets the name.
	 *
	 * @return the name
	 * @see com.elnerio.android.lib.model.FundSource#getName()
	 */
	@Override
	public final String getName() {
		// Read from the session on every call, not from the loaded JSON.
		return CheckoutSession.getInstance().getString("MOBILE_OPERATOR_NAME");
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
			// Retrieve the sms number
			if (!obj.isNull("carrierBillingSmsNumber")) {
				smsNumber = obj.getString("carrierBillingSmsNumber");
			}
			
			// Retrieve the keyword
			if (!obj.isNull("carrierBillingKeyWord")) {
				keyword = obj.getString("carrierBillingKeyWord");
			}
			
			// Retrieve the amount
			if (!obj.isNull("carrierBillingAmount")) {
				// amount stays 0.0 when the key is missing or null.
				amount = obj.getDouble("carrierBillingAmount");
			}
			
			// Retrieve the currency
			if (!obj.isNull("carrierBillingCurrency")) {
				currency = obj.getString("carrierBillingCurrency");
			}
			
			// Retrieve the billing type
			if (!obj.isNull("carrierBillingType")) {
				// valueOf needs an exact, case-sensitive match to a MessageDirection constant. Any
				// other string throws IllegalArgumentException, which the JSONException catch
				// below does not convert.
				billingType = MessageDirection.valueOf(obj.getString("carrierBillingType"));
			}
			
			// Capitalize the operator name
			final String operatorName = CheckoutSession.getInstance().getString("MOBILE_OPERATOR_NAME");
			final String upperCase = operatorName.substring(0, 1).toUpperCase();
			final String operatorNameCapitalized = upperCase + operatorName.substring(1);
						
			// A new bitmap is built on every load and replaces any earlier one.
			icon = ResourceUtils.getBitmap(R.drawable.zooz_cards_carrier_billing);
			
			fundSourceType = PaymentMethod.CarrierBilling;
			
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
		// Empty string, not null.
		return "";
	}
	
	/**
	 * Gets the icon.
	 *
	 * @return the icon
	 */
	public final Bitmap getIcon() {
		return icon;
	}
	
	/**
	 * Gets the icon large.
	 *
	 * @return the icon large
	 * @see com.elnerio.android.lib.model.FundSource#getIconLarge()
	 */
	@Override
	public final int getIconLarge() {
		// No icon reference for this type; the image is held as a Bitmap in icon instead.
		return -1;
	}
	
	/**
	 * Gets the icon small.
	 *
	 * @return the icon small
	 * @see com.elnerio.android.lib.model.FundSource#getIconSmall()
	 */
	@Override
	public final int getIconSmall() {
		// No icon reference for this type; see getIcon.
		return -1;
	}
	
	/**
	 * Gets the sms number.
	 *
	 * @return the sms number
	 */
	public final String getSmsNumber() {
		return smsNumber;
	}
	
	/**
	 * Gets the type.
	 *
	 * @return the type
	 * @see com.elnerio.android.lib.model.FundSource#getType()
	 */
	@Override
	public final PaymentMethod getType() {
		return fundSourceType;
	}
	
	/**
	 * Reset type.
	 *
	 * @see com.elnerio.android.lib.model.FundSource#resetType()
	 */
	@Override
	public final void resetType() {
		fundSourceType = PaymentMethod.CarrierBilling;		
	}

	/**
	 * Gets the keyword.
	 *
	 * @return the keyword
	 */
	public final String getKeyword() {
		return keyword;
	}

	/**
	 * Gets the amount.
	 *
	 * @return the amount
	 */
	public final double getAmount() {
		return amount;
	}
	
	/**
	 * Gets the currency.
	 *
	 * @return the currency
	 */
	public final String getCurrency() {
		return currency;
	}
}
