/*
 * Acts as the TLS trust manager for a connection. It rejects server chains with fewer than two
 * certificates and otherwise hands only the first (leaf) certificate to the verifier, whose
 * exceptions pass up out of checkServerTrusted. Client chains are accepted with no checks.
 */
package com.ixrerex.netswipe.sdk.remote.trust;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * This class is only a helper class for {@link CertificateVerifier}
 */
// package private
class PinningTrustManager implements X509TrustManager {

    final CertificateVerifier verifier;
    final ConnectionContext context;

    PinningTrustManager(CertificateVerifier verifier, ConnectionContext context) {
        this.verifier = verifier;
        this.context = context;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
        // client certificates are not checked
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A chain holding only the leaf fails here even if the verifier would accept that
        // certificate, while a leaf plus one intermediate (length 2) passes on to the verifier.
        if (chain.length < 2) {
            throw new CertificateException("SSL Certificate Chain is not sufficient");
        }

        verifier.verifyCertificate(chain[0]);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
