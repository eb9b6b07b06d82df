/*
 * Enumerates card network values, with UNKNOWN as the catch-all constant.
 */
package com.ixrerex.netswipe.sdk.enums;

public enum CreditCardType {

    VISA,
    MASTER_CARD,
    AMERICAN_EXPRESS,
    DINERS_CLUB,
    DISCOVER,
    CHINA_UNIONPAY,
    JCB,
    UNKNOWN;

}
