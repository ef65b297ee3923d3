/*
 * Supplies Glide with image bytes fetched over OkHttp. loadData sends a synchronous request for
 * the URL with its headers and keeps the response body and wrapped stream in fields so cleanup can
 * close them afterwards; getId gives Glide the URL's cache key.
 */
package com.bramero.vwechat.common.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

// 通过 okhttp 加载图片
public class OkHttpStreamFetcher implements DataFetcher<InputStream> {

	private final OkHttpClient client;
	private final GlideUrl glideUrl;
	private InputStream stream;
	private ResponseBody responseBody;

	public OkHttpStreamFetcher(OkHttpClient client, GlideUrl glideUrl) {
		this.client = client;
		this.glideUrl = glideUrl;
	}

	@Override
	public void cancel() {

	}

	@Override
	public void cleanup() {

		// Closes the stream and then the body, each null-checked since loadData may have failed
		// before setting them, with close errors ignored.
		InputStream localStream = stream;
		if (localStream != null) {
			try {
				localStream.close();
			} catch (IOException e) {
			}
		}
		ResponseBody body = responseBody;
		if (body != null) {
			try {
				body.close();
			} catch (Exception e) {
			}
		}

	}

	@Override
	public String getId() {
		return glideUrl.getCacheKey();
	}

	@Override
	public InputStream loadData(Priority priority) throws Exception {

		Request.Builder requestBuilder = new Request.Builder().url(glideUrl.toStringUrl());

		for (Map.Entry<String, String> header : glideUrl.getHeaders().entrySet()) {
			requestBuilder.addHeader(header.getKey(), header.getValue());
		}

		Request request = requestBuilder.build();

		Response response = client.newCall(request).execute();

		// Stored before the status check so that cleanup still closes the body when a failed
		// response throws below.
		responseBody = response.body();

		if (!response.isSuccessful()) {
			throw new IOException("Request failed with code: " + response.code());
		}

		long contentLength = responseBody.contentLength();

		// Wraps the body stream with its declared length, which OkHttp reports as -1 when unknown.
		stream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);

		return stream;
	}

}
