/*
 * Decides whether an HTTPS server is trusted by comparing its certificate chain with the
 * certificate its HttpsClient loaded. checkServerTrusted walks the chain from the first entry and
 * date-checks each certificate it visits. It accepts as soon as one entry equals the pinned
 * certificate or verifies under the pinned certificate's public key. The walk moves on only while
 * each entry is signed by the next one, and a walk that ends without a match is rejected with a
 * CertificateException.
 */
package com.zentezo.yellowpage.network;

import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

final class PinnedTrustManager implements X509TrustManager {
	final HttpsClient client;

    PinnedTrustManager(HttpsClient net) {
        client = net;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] xcs, String authType) {
        //client need add here
    }
    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateExpiredException, CertificateNotYetValidException, CertificateException {

        // A null or empty chain throws IllegalArgumentException rather than a
        // CertificateException.
        if (chain == null) {
            throw new IllegalArgumentException("check server X509Certificate is null");
        }
        if (chain.length == 0) {
            throw new IllegalArgumentException("check server X509Certificate is empty");
        }
        // The certificate is read from the client at handshake time, so HttpsClient.post must
        // already have set it.
        if (client.certificate == null) {
            throw new CertificateException("pinned certificate is not loaded");
        }
        // 服务器证书须为预置证书，或经证书链逐级由预置证书签发
        boolean pinned = false;
        for (int i = 0; i < chain.length; i++) {
            X509Certificate xc = chain[i];
            // Throws the expired or not-yet-valid exception for any visited certificate. An
            // out-of-date intermediate therefore fails the handshake even when a later entry would
            // match the pin.
            xc.checkValidity();
            if (xc.equals(client.certificate) || isSignedBy(xc, client.certificate)) {
                pinned = true;
                break;
            }
            // Stops at the last entry or at the first broken link. For example, with a chain of
            // leaf, intermediate and root and the pin as the intermediate's issuer: the leaf
            // neither matches nor is signed by the pin, but it is signed by the intermediate, so
            // the walk moves on. The intermediate then verifies under the pin and the chain is
            // accepted.
            if (i + 1 >= chain.length || !isSignedBy(xc, chain[i + 1])) {
                break;
            }
        }
        if (!pinned) {
            throw new CertificateException("server certificate does not match pinned certificate");
        }
    }

    /**
     * Returns true only when cert's signature verifies with issuer's public key. Any exception
     * from verify, including an unsupported algorithm, counts as not signed.
     */
    private static boolean isSignedBy(X509Certificate cert, X509Certificate issuer) {
        try {
            cert.verify(issuer.getPublicKey());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return null;
    }
};
