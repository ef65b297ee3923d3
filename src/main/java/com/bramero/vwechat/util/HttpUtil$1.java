package com.bramero.vwechat.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class HttpUtil$1 implements HostnameVerifier
{
	final HttpUtil this$0;
	
	HttpUtil$1(HttpUtil this$0){
		this.this$0 = this$0;
	}
	
	@Override
	public boolean verify(String hostname, SSLSession session){
		// Defers to the platform's default verifier, so host checks match a connection without
		// this class.
		return Boolean.valueOf(HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)).booleanValue();
	}
}
