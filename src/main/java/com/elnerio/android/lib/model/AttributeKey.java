/*
 * Maps string attribute keys, dotted billing/shipping keys or camelCase user keys, to enum
 * constants that each carry a maximum length for the attribute's value. fromKey does the lookup
 * and getMaxLength reads the bound fixed at construction. An unknown key yields null rather than
 * an exception, so callers must check the result before calling getMaxLength.
 */
package com.elnerio.android.lib.model;

enum AttributeKey {

  /**
   * Largest bound in the enum at 400; names, addresses and email use 50, phone numbers 20, phone
   * country codes 3 and address country codes 2.
   */
  USER_EXTRA_ATTRIBUTE(400),
  // Billing address attributes
  BILLING_ADDRESS_COUNTRY_ATTRIBUTE(50),
  BILLING_ADDRESS_STATE_ATTRIBUTE(50),
  BILLING_ADDRESS_CITY_ATTRIBUTE(50),
  BILLING_ADDRESS_STREET_ATTRIBUTE(50),
  BILLING_ADDRESS_ZIP_ATTRIBUTE(50),
  // Shipping address attributes
  SHIPPING_ADDRESS_COUNTRY_ATTRIBUTE(50),
  SHIPPING_ADDRESS_STATE_ATTRIBUTE(50),
  SHIPPING_ADDRESS_CITY_ATTRIBUTE(50),
  SHIPPING_ADDRESS_STREET_ATTRIBUTE(50),
  SHIPPING_ADDRESS_ZIP_ATTRIBUTE(50),
  // User attributes
  FIRST_NAME_ATTRIBUTE(50),
  LAST_NAME_ATTRIBUTE(50),
  PHONE_NUMBER_ATTRIBUTE(20),
  EMAIL(50),
  /**
   * This user-level country code allows 3 characters, unlike the billing and shipping country
   * codes below, which allow 2.
   */
  COUNTRY_CODE_ATTRIBUTE(3),
  ADDRESS_ZIP_ATTRIBUTE(50),

  BILLING_ADDRESS_FIRST_NAME_ATTRIBUTE(50),
  BILLING_ADDRESS_LAST_NAME_ATTRIBUTE(50),
  BILLING_ADDRESS_PHONE_COUNTRY_CODE_ATTRIBUTE(3),
  BILLING_ADDRESS_PHONE_NUMBER_ATTRIBUTE(20),
  SHIPPING_ADDRESS_FIRST_NAME_ATTRIBUTE(50),
  SHIPPING_ADDRESS_LAST_NAME_ATTRIBUTE(50),
  SHIPPING_ADDRESS_PHONE_COUNTRY_CODE_ATTRIBUTE(3),
  SHIPPING_ADDRESS_PHONE_NUMBER_ATTRIBUTE(20),

  /**
   * Key "billing.country.code" has a 2-character bound, while "billing.phone.country.code" maps to
   * a separate constant with a 3-character bound.
   */
  BILLING_ADDRESS_COUNTRY_CODE_ATTRIBUTE(2),
  SHIPPING_ADDRESS_COUNTRY_CODE_ATTRIBUTE(2);

  private AttributeKey(int maxLength) {
    this.maxLength = maxLength;
  }

  /**
   * Exact, case-sensitive match against the listed strings, tested in order; a null key throws
   * NullPointerException because equals is called on it. Example: "billing.zip" gives
   * BILLING_ADDRESS_ZIP_ATTRIBUTE with max length 50, while "Billing.zip" gives null.
   */
  public static AttributeKey fromKey(String key) {
    // Stays null when no branch matches, which is the not-found result.
    AttributeKey result = null;
    if (key.equals("userExtra")) {
      result = USER_EXTRA_ATTRIBUTE;
    } else if (key.equals("billing.country")) {
      result = BILLING_ADDRESS_COUNTRY_ATTRIBUTE;
    } else if (key.equals("billing.state")) {
      result = BILLING_ADDRESS_STATE_ATTRIBUTE;
    } else if (key.equals("billing.city")) {
      result = BILLING_ADDRESS_CITY_ATTRIBUTE;
    } else if (key.equals("billing.street")) {
      result = BILLING_ADDRESS_STREET_ATTRIBUTE;
    } else if (key.equals("billing.zip")) {
      result = BILLING_ADDRESS_ZIP_ATTRIBUTE;
    } else if (key.equals("billing.first.name")) {
      result = BILLING_ADDRESS_FIRST_NAME_ATTRIBUTE;
    } else if (key.equals("billing.last.name")) {
      result = BILLING_ADDRESS_LAST_NAME_ATTRIBUTE;
    } else if (key.equals("billing.phone.country.code")) {
      result = BILLING_ADDRESS_PHONE_COUNTRY_CODE_ATTRIBUTE;
    } else if (key.equals("billing.phone.number")) {
      result = BILLING_ADDRESS_PHONE_NUMBER_ATTRIBUTE;
    } else if (key.equals("shipping.first.name")) {
      result = SHIPPING_ADDRESS_FIRST_NAME_ATTRIBUTE;
    } else if (key.equals("shipping.last.name")) {
      result = SHIPPING_ADDRESS_LAST_NAME_ATTRIBUTE;
    } else if (key.equals("shipping.phone.country.code")) {
      result = SHIPPING_ADDRESS_PHONE_COUNTRY_CODE_ATTRIBUTE;
    } else if (key.equals("shipping.phone.number")) {
      result = SHIPPING_ADDRESS_PHONE_NUMBER_ATTRIBUTE;
    } else if (key.equals("shipping.country")) {
      result = SHIPPING_ADDRESS_COUNTRY_ATTRIBUTE;
    } else if (key.equals("shipping.state")) {
      result = SHIPPING_ADDRESS_STATE_ATTRIBUTE;
    } else if (key.equals("shipping.street")) {
      result = SHIPPING_ADDRESS_STREET_ATTRIBUTE;
    } else if (key.equals("shipping.city")) {
      result = SHIPPING_ADDRESS_CITY_ATTRIBUTE;
    } else if (key.equals("shipping.zip")) {
      result = SHIPPING_ADDRESS_ZIP_ATTRIBUTE;
    } else if (key.equals("lastName")) {
      result = LAST_NAME_ATTRIBUTE;
    } else if (key.equals("firstName")) {
      result = FIRST_NAME_ATTRIBUTE;
    } else if (key.equals("phoneNumber")) {
      result = PHONE_NUMBER_ATTRIBUTE;
    } else if (key.equals("email")) {
      result = EMAIL;
    } else if (key.equals("countryCode")) {
      result = COUNTRY_CODE_ATTRIBUTE;
    } else if (key.equals("addressZip")) {
      result = ADDRESS_ZIP_ATTRIBUTE;
    } else if (key.equals("billing.country.code")) {
      result = BILLING_ADDRESS_COUNTRY_CODE_ATTRIBUTE;
    } else if (key.equals("shipping.country.code")) {
      result = SHIPPING_ADDRESS_COUNTRY_CODE_ATTRIBUTE;
    }

    return result;
  }


  /**
   * Assigned only by the constructor, so each constant's bound never changes after the enum is
   * initialised.
   */
  private int maxLength;

  /**
   * Example: fromKey("phoneNumber").getMaxLength() returns 20.
   */
  public final int getMaxLength() {
    return this.maxLength;
  }
}
