/*
 * Collects a payer's details as a map from attribute names such as firstName or billing.zip to
 * string values. The Bundle constructor maps many bundle keys onto these names, trimming over-long
 * values and dropping phone numbers and country codes that are not all digits, as well as emails
 * that fail validation. When a bundle key is absent, it tries to fill the email or phone number
 * from the device. Several bundle keys share one attribute, so a later valid key overwrites an
 * earlier one. loadFromJson then adds server values only for attributes still unset, so bundle and
 * device values take precedence.
 */
package com.elnerio.android.lib.model;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.util.EmailValidator;
import com.elnerio.android.lib.util.ZooZException;
import com.elnerio.android.lib.util.StringUtils;
import com.elnerio.android.lib.util.ResponseUnwrapper;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User details for each payment request.
 *
 */
public final class UserDetails implements Serializable {
	/**
	 * The details in the form of a map between an attribute and its value.
	 */
	private Map attributes;
	/**
	 * The context of the current activity.
	 */
	private transient Context context;

	protected final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * This constructor creates an object
	 * @param bundle The bundle from which the user details will be retrieved
	 */
	public UserDetails(final Bundle bundle, final Context context) {
		// Delegating first creates the attribute map and stores the context; the bundle must be
		// set before the mapping calls below, since mapBundleAttribute reads it.
		this(context);
		this.bundle = bundle;

        // Order matters: put replaces earlier values, so when several keys feed one attribute the
        // last present and valid one wins. For example, if both FIRST_NAME_ATTRIBUTE and
        // ZOOZ_USER_FIRST_NAME are set, firstName ends up with the second value.
        mapBundleAttribute("com.elnerio.android.lib.USER_EXTRA_ATTRIBUTE", "userExtra");

        mapBundleAttribute("com.elnerio.android.lib.BILLING_ADDRESS_COUNTRY_ATTRIBUTE", "billing.country");
        mapBundleAttribute("com.elnerio.android.lib.BILLING_ADDRESS_STATE_ATTRIBUTE", "billing.state");
        mapBundleAttribute("com.elnerio.android.lib.BILLING_ADDRESS_CITY_ATTRIBUTE", "billing.city");
        mapBundleAttribute("com.elnerio.android.lib.BILLING_ADDRESS_STREET_ATTRIBUTE", "billing.street");
        mapBundleAttribute("com.elnerio.android.lib.BILLING_ADDRESS_ZIP_ATTRIBUTE", "billing.zip");
        
        mapBundleAttribute("com.elnerio.android.lib.SHIPPING_ADDRESS_COUNTRY_ATTRIBUTE", "shipping.country");
        mapBundleAttribute("com.elnerio.android.lib.SHIPPING_ADDRESS_STATE_ATTRIBUTE", "shipping.state");
        mapBundleAttribute("com.elnerio.android.lib.SHIPPING_ADDRESS_CITY_ATTRIBUTE", "shipping.city");
        mapBundleAttribute("com.elnerio.android.lib.SHIPPING_ADDRESS_STREET_ATTRIBUTE", "shipping.street");
        mapBundleAttribute("com.elnerio.android.lib.SHIPPING_ADDRESS_ZIP_ATTRIBUTE", "shipping.zip");
        
        mapBundleAttribute("com.elnerio.android.lib.FIRST_NAME_ATTRIBUTE", "firstName");
        mapBundleAttribute("com.elnerio.android.lib.LAST_NAME_ATTRIBUTE", "lastName");
        mapBundleAttribute("com.elnerio.android.lib.PHONE_NUMBER_ATTRIBUTE", "phoneNumber");
        // The first email key also triggers the device default: if EMAIL_ADDRESS_ATTRIBUTE is
        // absent, the first matching account name is stored. A later EMAIL_ADDRESS or
        // ZOOZ_USER_EMAIL value still replaces it, because present values are put unconditionally.
        mapBundleAttribute("com.elnerio.android.lib.EMAIL_ADDRESS_ATTRIBUTE", "email");
        mapBundleAttribute("com.elnerio.android.lib.ADDRESS_ZIP_ATTRIBUTE", "addressZip");
        
        mapBundleAttribute("com.elnerio.android.lib.USER_EXTRA", "userExtra");
        mapBundleAttribute("com.elnerio.android.lib.ADDRESS_COUNTRY", "shipping.country");
        mapBundleAttribute("com.elnerio.android.lib.ADDRESS_STATE", "shipping.state");
        mapBundleAttribute("com.elnerio.android.lib.ADDRESS_CITY", "shipping.city");
        mapBundleAttribute("com.elnerio.android.lib.ADDRESS_STREET", "shipping.street");
        mapBundleAttribute("com.elnerio.android.lib.FIRST_NAME", "firstName");
        mapBundleAttribute("com.elnerio.android.lib.LAST_NAME", "lastName");
        mapBundleAttribute("com.elnerio.android.lib.COUNTRY_CODE", "countryCode");
        mapBundleAttribute("com.elnerio.android.lib.PHONE_NUMBER", "phoneNumber");
        mapBundleAttribute("com.elnerio.android.lib.EMAIL_ADDRESS", "email");
        mapBundleAttribute("com.elnerio.android.lib.ADDRESS_ZIP", "addressZip");
        
        
        mapBundleAttribute("com.elnerio.android.lib.ZOOZ_USER_ADDITIONAL_DETAILS", "userExtra");
        mapBundleAttribute("com.elnerio.android.ZOOZ_ADDRESS_BILLING_COUNTRY", "billing.country");
        mapBundleAttribute("com.elnerio.android.ZOOZ_ADDRESS_SHIPPING_COUNTRY", "shipping.country");
        mapBundleAttribute("com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_STATE", "billing.state");
        mapBundleAttribute("com.elnerio.android.lib.ZOOZ_ADDRESS_SHIPPING_STATE", "shipping.state");
        mapBundleAttribute("com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_CITY", "billing.city");
        mapBundleAttribute("com.elnerio.android.lib.ZOOZ_ADDRESS_SHIPPING_CITY", "shipping.city");
        mapBundleAttribute("com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_STREET", "billing.street");
        mapBundleAttribute("com.elnerio.android.lib.ZOOZ_ADDRESS_SHIPPING_STREET", "shipping.street");
        mapBundleAttribute("com.elnerio.android.ZOOZ_ADDRESS_BILLING_ZIP_CODE", "billing.zip");
        mapBundleAttribute("com.elnerio.android.ZOOZ_ADDRESS_SHIPPING_ZIP_CODE", "shipping.zip");
        mapBundleAttribute("com.elnerio.android.lib.ZOOZ_USER_FIRST_NAME", "firstName");
        mapBundleAttribute("com.elnerio.android.lib.ZOOZ_USER_LAST_NAME", "lastName");
        mapBundleAttribute("com.elnerio.android.lib.ZOOZ_USER_PHONE_COUNTRY_CODE", "countryCode");
        mapBundleAttribute("com.elnerio.android.lib.ZOOZ_USER_PHONE_NUMBER", "phoneNumber");
        mapBundleAttribute("com.elnerio.android.lib.ZOOZ_USER_EMAIL", "email");
        
        // These billing and shipping name and phone attributes each come from a single key and get
        // neither the digit nor the email check, since those checks match only the exact names
        // countryCode, phoneNumber and email.
        mapBundleAttribute("com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_FIRST_NAME_ATTRIBUTE", "billing.first.name");
        mapBundleAttribute("com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_LAST_NAME_ATTRIBUTE", "billing.last.name");
        mapBundleAttribute("com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_PHONE_COUNTRY_CODE_ATTRIBUTE", "billing.phone.country.code");
        mapBundleAttribute("com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_PHONE_NUMBER_ATTRIBUTE", "billing.phone.number");

        mapBundleAttribute("com.elnerio.android.lib.ZOOZ_ADDRESS_SHIPPING_FIRST_NAME_ATTRIBUTE", "shipping.first.name");
        mapBundleAttribute("com.elnerio.android.lib.ZOOZ_ADDRESS_SHIPPING_LAST_NAME_ATTRIBUTE", "shipping.last.name");
        mapBundleAttribute("com.elnerio.android.lib.ZOOZ_ADDRESS_SHIPPING_PHONE_COUNTRY_CODE_ATTRIBUTE", "shipping.phone.country.code");
        mapBundleAttribute("com.elnerio.android.lib.ZOOZ_ADDRESS_SHIPPING_PHONE_NUMBER_ATTRIBUTE", "shipping.phone.number");
        
        mapBundleAttribute("com.elnerio.android.ZOOZ_ADDRESS_BILLING_COUNTRY_CODE", "billing.country.code");
        mapBundleAttribute("com.elnerio.android.ZOOZ_ADDRESS_SHIPPING_COUNTRY_CODE", "shipping.country.code");

    }

	private static boolean isDigitsOnly(final String input) {
		// An empty string passes, since the loop never runs. Character.isDigit also accepts
		// non-ASCII digits, while a value such as +1 555 fails on the plus sign and the space.
		char [] chars = input.toCharArray();
		for(int i = 0; i < chars.length; i++) {
			if (!Character.isDigit(chars[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Transient like context, so a deserialized instance has both set to null; only the Bundle
	 * constructor reads it, through mapBundleAttribute.
	 */
	private transient Bundle bundle = null;

    /**
     * Put the relevant key from the bundle into the map as attribute
     *
     * @param mapKey - The key in the bundle
     * @param attributeKey - The key in the map
     */
    private void mapBundleAttribute(final String mapKey, final String attributeKey) {
        // Bundle.getString yields null when the key is absent or holds a non-string value, and
        // both cases take the default-value branch.
        String value = bundle.getString(mapKey);
        if (value != null) {
        	// When fromKey returns null, no length limit applies and the value is kept whole.
        	AttributeKey key = AttributeKey.fromKey(attributeKey);

        	if (key != null) {
				int limit = key.getMaxLength();

				if (value.length() > limit) {
					Log.e("User Details", "Extra param " + mapKey + " exceeds " + limit  + " characters.");
					// Over-long values are cut rather than rejected: with a limit of 10, a
					// 14-character value keeps its first 10 characters, and the error log names
					// the bundle key.
					value = value.substring(0, limit);
				}
        	}

			// Verification 1 - In case of country code or phone number: if not only digits - SKIP this attribute!

			if (attributeKey.equals("countryCode") || attributeKey.equals("phoneNumber")) {
				// Truncation happens first, so the digit check runs on the cut value; a failing
				// value is dropped and any earlier value for the attribute stays.
				if (!isDigitsOnly(value)){
					return;
				}
			}

			// verification 2 : should be valid email

			if (attributeKey.equals("email")) {
				String emailValue = value.toLowerCase();

				if (!new EmailValidator().isValid(emailValue)){
					return;
				}
			}

			attributes.put(attributeKey, value);
        } else {
			// Set default values from the device.

			if (attributeKey.equals("email") && !attributes.containsKey(attributeKey)) {
				try {
					AccountManager accountManager = AccountManager.get(context);
					Account[] accounts = accountManager.getAccountsByType("com.google");
					if (accounts.length > 0) {
						String name = accounts[0].name;
						attributes.put(attributeKey, name);
					}
				} catch (SecurityException e) {
					// Permission not granted; the attribute stays unset.
				}
			}

			if (attributeKey.equals("phoneNumber") && !attributes.containsKey(attributeKey)) {
				try {
					TelephonyManager telManager = CheckoutSession.getInstance().getTelephonyManager();

					// The telephony manager comes from the shared session and may be null; a
					// number that StringUtils.isEmpty reports as empty is not stored.
					if (telManager != null) {
						String countryPhoneNumber = telManager.getLine1Number();

						if (!StringUtils.isEmpty(countryPhoneNumber)) {
							attributes.put(attributeKey, countryPhoneNumber);
						}
					}
				} catch (SecurityException e) {
					// Permission not granted; the attribute stays unset.
				}
			}
		}
    }

    /**
     * This constructor creates empty user details.
     */
    public UserDetails(final Context context) {
		// Creates the map before anything else, since the other methods use it without a null
		// check.
		attributes = new HashMap();
    	this.context = context;
    }

    /**
	 * Returns the map of attributes.
	 */
	public Map getAttributes() {
		// Returns the live map, so changes made by callers alter this object's attributes.
		return attributes;
	}

	/**
	 * method for adding an extra attribute after the map is
	 * created from the bundle
	 * @param key
	 * @param value
	 */
    public void putAttribute(final String key, final String value) {
        // Stores the value as given, replacing any earlier one, without the truncation, digit or
        // email checks that bundle values receive.
        attributes.put(key, value);
    }

	/**
	 * This method loads the user's details from a JSON object received from server
	 * @param json The receive JSON object
	 * @throws ZooZException
	 */
	public void loadFromJson(final JSONObject json) throws ZooZException {
		JSONObject detailsObject;
		try {
			detailsObject = ResponseUnwrapper.unwrap(json);
			// Each server value is added only when the attribute is still unset, so bundle and
			// device values are never overwritten here.
			if (detailsObject.isNull("firstName") == false && !attributes.containsKey("firstName")) {
				attributes.put("firstName", detailsObject.getString("firstName"));
			}
			if (detailsObject.isNull("lastName") == false && !attributes.containsKey("lastName")) {
				attributes.put("lastName", detailsObject.getString("lastName"));
			}
			if (detailsObject.isNull("countryCode") == false && !attributes.containsKey("countryCode")) {
				attributes.put("countryCode", detailsObject.getString("countryCode"));
			}
			if (detailsObject.isNull("phoneNumber") == false && !attributes.containsKey("phoneNumber")) {
				attributes.put("phoneNumber", detailsObject.getString("phoneNumber"));
			}
			// Two server field names differ from their attribute names: userIdNumber is stored as
			// userId and, below, emailAddress as email. Server values are neither truncated nor
			// validated.
			if (detailsObject.isNull("userIdNumber") == false && !attributes.containsKey("userId")) {
				attributes.put("userId", detailsObject.getString("userIdNumber"));
			}
			if (detailsObject.isNull("emailAddress") == false && !attributes.containsKey("email")) {
				attributes.put("email", detailsObject.getString("emailAddress"));
			}
		} catch (JSONException e) {
			// Any JSON error is rethrown as ZooZException with the same message, and attributes
			// added before the error remain.
			throw new ZooZException(e.getMessage());
		}
	}
}
