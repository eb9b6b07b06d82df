/*
 * Distinguishes whether a cancellation came from the user or the operating system.
 */
package com.ixrerex.netswipe.sdk.enums;

public enum NetswipeCancelType {

        USER,
        OS,
}
