package com.elnerio.android.lib.model.a;

/** This enum holds the possible transaction statuses. */
public enum TransactionStatus {
  /** The transaction is pending. */
  Pending,
  /** The transaction is specific to Third Party Charge API flow and was started but not completed yet. */
  TPCPending,
  /** Authorization process flow. */
  AuthorizationProcess,
  /** The transaction went through successfully. */
  Succeed,
  /** The transaction was finished with failure. */
  Failed,
  /** The user rejected the transaction. */
  UserRejected,
  /**
   * Declaration order sets ordinal(), so adding a status above this one changes its ordinal.
   */
  POSCanceled
}
