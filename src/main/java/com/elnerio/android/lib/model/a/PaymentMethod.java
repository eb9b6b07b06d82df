package com.elnerio.android.lib.model.a;

/**
 * This enum sets the supported Payments Providers in the system.
 */
public enum PaymentMethod {
  /** The system will generate credit card processor flow. */
  CreditCard(true),
  /** The system will generate E-LV flow. */
  ELV(false),
  /** The system will generate PayPal flow. */
  PayPal(false),
  /** The system will generate Carrier Billing flow. */
  CarrierBilling(false),
  /** The system will generate Klarna flow. */
  Klarna(false),
  /** The system will generate QIWI flow. */
  Qiwi(false),
  /** The system will generate Dwolla flow. */
  Dwolla(false);

  /**
   * Only CreditCard is declared with true; every other method is declared with false.
   */
  boolean cardBased;

  PaymentMethod(boolean isCardBased) {
    this.cardBased = isCardBased;
  }

  public final boolean getCardBased() {
    return cardBased;
  }
}
