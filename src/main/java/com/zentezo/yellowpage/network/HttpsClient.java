/*
 * Posts a JSON body over HTTPS to a given URL and returns the reply text, or null. The server is
 * accepted only through a certificate pinned from the app's assets. Each post first parses
 * aspire.cer into the certificate field; the PinnedTrustManager built with this instance reads
 * that field during the handshake, so loading must happen before connect. The method then installs
 * a TLS socket factory and a HostVerifier, sets the JSON content type, writes the body as UTF-8,
 * reads the whole reply and disconnects in finally. A failure while loading or writing is only
 * logged, and a failed read makes the result null.
 */
package com.zentezo.yellowpage.network;

import android.annotation.SuppressLint;

import com.zentezo.yellowpage.main.App;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

@SuppressLint("TrulyRandom")
@NBSInstrumented
public final class HttpsClient
{
    private String response = "";
    private HttpsURLConnection currConnection = null;
    /**
     * Package-visible so PinnedTrustManager can read it. It stays null until post parses the
     * asset, and while it is null the trust manager rejects every server.
     */
    X509Certificate certificate;

	TrustManager[] trustManagers = new TrustManager[] {new PinnedTrustManager(this) };
	/**
	 * Each PinnedTrustManager holds this client itself and reads its certificate field at
	 * handshake time. It therefore sees the value post assigns later, not the null present at
	 * construction.
	 */
	TrustManager[] pinnedTrustManagers = new TrustManager[] {new PinnedTrustManager(this)};

    public final String post(String url, String data)
    {
        try
        {
            try
            {
                //启用证书认证
				try (BufferedInputStream in = new BufferedInputStream(App.getContext().getAssets().open("aspire.cer"))) {					
                // The try-with-resources closes the asset stream even when parsing fails. A
                // missing asset or a parse error jumps to the catch below and skips the whole
                // connection setup.
                certificate = (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(in);
			    }
                SSLContext sslContext = SSLContext.getInstance("TLS");
				// No key managers are passed, so no client certificate is offered. Server trust is
				// decided only by pinnedTrustManagers.
				sslContext.init(null, pinnedTrustManagers, new SecureRandom());

				currConnection = (HttpsURLConnection) NBSInstrumentation.openConnection(new URL(url).openConnection());
                currConnection.setSSLSocketFactory(sslContext.getSocketFactory());
                // Replaces the default hostname check for this connection only. The HostVerifier
                // is given this client and a byte 0.
                currConnection.setHostnameVerifier(new HostVerifier(this, (byte) 0));

                // 发送POST请求必须设置允许输出
                currConnection.setDoOutput(true);
                // 发送POST请求必须设置允许输入
                currConnection.setDoInput(true);
                // 设置连接超时
                currConnection.setConnectTimeout(30*1000);
                // 设置读取超时
                currConnection.setReadTimeout(40*1000);

                currConnection.setRequestMethod("POST");
                currConnection.setUseCaches(false);
                // Unlike FormHttpClient, the body is declared as UTF-8 JSON. HTTP header names are
                // case-insensitive, so the lower-case c in the name has no effect.
                currConnection.setRequestProperty("content-Type","application/json;charset=utf-8");
                // The TLS handshake, and so the pinned check, takes place here. This is why the
                // certificate is parsed before this point.
                currConnection.connect();

                //    获取输出流，默认编码utf-8
                OutputStreamWriter wr = new OutputStreamWriter(currConnection.getOutputStream(), "UTF-8");

                if (data != null)
                {
                    wr.write(data);
                }
                wr.flush();
                wr.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            //    获取HTTP输入流
            try
            {
                // This read runs even after a failure above. Any exception it throws is caught
                // below and turns the result into null.
                InputStream is = currConnection.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int i = -1;
                byte[] buf = new byte[4096];
                while ((i = is.read(buf)) != (-1)) {
                    baos.write(buf, 0, i);
                }
                byte[] respByte = baos.toByteArray();
                baos.close();
                is.close();

                // Decoded with the platform default charset, while the request body was written as
                // UTF-8.
                this.response = new String(respByte);
            }
            catch(Exception e1)
            {
                e1.printStackTrace();
                this.response = null;
            }
        } 
	    finally 
        {
            // currConnection may be null if loading the certificate failed, so the exception from
            // disconnect is caught and only logged.
            try 
		 	{
                //    断开连接
                currConnection.disconnect();
            } 
			catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return this.response;
    }
}
