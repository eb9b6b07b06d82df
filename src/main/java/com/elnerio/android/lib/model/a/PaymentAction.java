package com.elnerio.android.lib.model.a;

/** This enum holds the possible payment actions. */
public enum PaymentAction {
  /** Open Up Single Charge flow. */
  open,
  /** Checking about charge result. */
  check,
  /** Canceling an active single charge flow. */
  cancel;
}
