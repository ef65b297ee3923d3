package com.zentezo.yellowpage.network;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Host check for HttpsClient's connections: the name must match the server certificate, as the
 * platform's default verifier decides.
 */
final class HostVerifier implements HostnameVerifier {
	final HttpsClient client;

	HostVerifier(HttpsClient client, byte unused) {
		this.client = client;
	}

	@Override
	public boolean verify(String hostname, SSLSession session) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}
}
