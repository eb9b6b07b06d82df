/*
 * Lists scan outcome values: pending, not readable, timeout, OK or unknown.
 */
package com.ixrerex.netswipe.sdk.enums;

public enum ScanStatus {

    PENDING,
    NOT_READABLE,
    TIMEOUT,
    OK,
    UNKNOWN

}
