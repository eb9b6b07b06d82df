package com.elnerio.android.lib.model.a;

/** This enum holds the possible statuses of subscription. */
public enum SubscriptionStatus {
  /** The subscription is pending. */
  Pending,
  /** The subscription is valid. */
  Valid,
  /** The subscription expired. */
  Expired,
  /** The subscription was canceled by the user. */
  CanceledByUser,
  /** The subscription was canceled by the merchant. */
  CanceledByMerchant;
}
