package com.ixrerex.netswipe.sdk.remote.trust;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Checks the server's certificate against a pin; used by {@link PinningTrustManager}.
 */
public interface CertificateVerifier {

    void verifyCertificate(X509Certificate certificate) throws CertificateException;
}
