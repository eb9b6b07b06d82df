package com.ixrerex.netswipe.sdk.enums;

/**
 * Used to indicate whether the scan is currently running, if the user has manually entered the card number, or if this has been scanned
 * in automatically.
 */
public enum ScanState {

    /**
     * State before any scan has been started.
     */
    NOT_STARTED,
    SCANNING,
    ENTER_CARD_DETAILS_MANUALLY,
    /**
     * Card details filled from a scan rather than typed by the user.
     */
    ENTER_CARD_DETAILS_SCANNED,
}
