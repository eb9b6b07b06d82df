package com.ixrerex.netswipe.sdk.remote.trust;

/**
 * The connection a {@link PinningTrustManager} checks certificates for; it is only kept by the trust manager.
 */
public class ConnectionContext {
}
