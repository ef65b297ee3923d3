/*
 * Posts a UTF-8 request body to a URL and returns the reply body as UTF-8 text. send fixes a
 * form-encoded content type, and post is the shared step that sets timeouts, writes the body,
 * checks the status and reads the reply.
 */
package com.zentezo.strangecallssdk.https;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 以 POST 发送请求体并返回应答文本（HTTP 通道）.
 */
public class HttpProcess {
	/**
	 * Used for both the connect and the read timeout, in milliseconds, so each phase of a stalled
	 * call gives up after 15 seconds.
	 */
	private static final int TIMEOUT = 15000;

	public String send(String url, String body) throws Exception {
		return post((HttpURLConnection) new URL(url).openConnection(), body, "application/x-www-form-urlencoded");
	}

	static String post(HttpURLConnection conn, String body, String contentType) throws Exception {
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType + "; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Any status other than 200, including other 2xx codes, throws an IOException carrying
			// the code, so a caller never gets an error body back as text.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} finally {
			// Runs after success and after any exception, so the connection is released whichever
			// step failed.
			conn.disconnect();
		}
	}
}
