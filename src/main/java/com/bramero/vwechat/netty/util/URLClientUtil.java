/*
 * Sends form data or files to an HTTP server with a POST and returns the response body as a
 * string. Both public methods build their own client with createHttpClient and shut its connection
 * manager down in a finally block, so no connection is reused between calls. Each adds a
 * sendUrlTime timestamp to the caller's map before sending. Only a 200 response yields body text.
 * Any other status or an exception is written to LogFileUtil's HTTP log, and the method then
 * returns an empty or null result rather than throwing.
 */
package com.bramero.vwechat.netty.util;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentationHttpClient;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.rennodor.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * 以post方式访问HttpServer
 * 
 */
@NBSInstrumented
public class URLClientUtil {

	/**
	 * 设置httpclient相关的配置 （默认请求头使用utf-8编码）
	 */
	private static DefaultHttpClient createHttpClient() {
		// Builds a client for HTTP/1.1 that encodes content as UTF-8 and sends Expect:
		// 100-continue, so the server can refuse a request before its body is sent.
		BasicHttpParams params = new BasicHttpParams();
		// 设置一些基本参数
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpProtocolParams.setUseExpectContinue(params, true);
		// Both limits are 30000 ms, which is 30 seconds: one to open the connection and one to
		// wait between packets of the response.
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		// 设置http和https支持
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Plain sockets are registered on port 80 and SSL sockets on port 443. These are the ports
		// used when a URL gives none.
		schemeRegistry.register(new Scheme("Http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("Https", SSLSocketFactory.getSocketFactory(), 443));

		// The thread-safe manager owns the sockets. Whoever calls this must call
		// getConnectionManager().shutdown() when finished, as both methods below do.
		ThreadSafeClientConnManager connectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);

		DefaultHttpClient httpClient = new DefaultHttpClient(connectionManager, params);
		return httpClient;
	}

	/**
	 * 以post的方式 访问http server
	 * 
	 * @param linkedHashMap
	 *            参数列表
	 * @param url
	 *            请求路径
	 */
	public static String postForm(HashMap<String, String> linkedHashMap, String url) {
		// 将发送请求的时间戳作为参数添加到post参数中
		linkedHashMap.put("sendUrlTime", System.currentTimeMillis() + "");
		// The put just above writes sendUrlTime into the caller's own map, so the map still holds
		// it after the call. Every entry, that one included, becomes one form field.
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> nvps = new LinkedList<NameValuePair>();
		// post的参数。
		for (Map.Entry<String, String> entry : linkedHashMap.entrySet()) {
			nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		// 编码参数
		UrlEncodedFormEntity uefEntity = null;
		try {
			// UTF-8 form encoding turns a space into "+" and percent-encodes non-ASCII bytes. A
			// value "a b" is sent as "a+b".
			uefEntity = new UrlEncodedFormEntity(nvps, "utf-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}

		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);

		httpPost.setEntity(uefEntity);

		// A fresh client is made for each call and shut down in finally, whichever way the call
		// ends.
		HttpClient httpClient = createHttpClient();
		HttpResponse httpResponse;
		BufferedReader in = null;
		try {
			if (!(httpClient instanceof HttpClient)) {
			httpResponse = httpClient.execute(httpPost);
			} else {
			   // httpClient is declared as HttpClient, so this branch is the one taken. The
			   // request goes through NBSInstrumentationHttpClient.execute, which wraps the
			   // client's own execute.
			   httpResponse = NBSInstrumentationHttpClient.execute(httpClient, httpPost);
			}

			// Only 200 counts as success. Any other status is logged and control falls through to
			// the final return "".
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获得响应和编码
				in = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
				// The reader above uses the platform's default charset, not UTF-8. Each line is
				// stored with "\n" added, so a body "a\r\nb" comes back as "a\nb\n".
				StringBuffer sb = new StringBuffer("");
				String line = "";
				while ((line = in.readLine()) != null) {
					sb.append(line + "\n");
				}
				String returnContent = sb.toString();
				if (StringUtils.isEmpty(returnContent)) {
					// For URLs ending in "vgp" or "vgp/", the request's function_id is added to
					// the URL written to the log, so log lines show which function was called.
					if (url.endsWith("vgp/") || url.endsWith("vgp")) {
						url = url + StringUtils.defaultIfEmpty(linkedHashMap.get("function_id"));
					}
					LogFileUtil.getInstance().writeHttpLog(url + "接口请求返会空...返回内容：" + returnContent);
				}
				return returnContent;
			} else {
				if (url.endsWith("vgp/") || url.endsWith("vgp")) {
					url = url + StringUtils.defaultIfEmpty(linkedHashMap.get("function_id"));
				}
				LogFileUtil.getInstance().writeHttpLog(url + "接口请求失败...返回状态码：" + httpResponse.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			if (url.endsWith("vgp/") || url.endsWith("vgp")) {
				url = url + StringUtils.defaultIfEmpty(linkedHashMap.get("function_id"));
			}
			LogFileUtil.getInstance().writeHttpLog(url + "接口请求异常...返回异常信息：" + e.getMessage());
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Shutting down closes this client's connections. It runs on success, on a bad status
			// and on an exception alike.
			httpClient.getConnectionManager().shutdown();
		}
		// Reached only after a non-200 status or an exception, so callers get "" rather than null.
		return "";
	}

	public static String uploadFile(HashMap<String, String> keyValueMap, String serverPath,
			String fileTtemName, String uploadServerPath) {
		// Takes the same steps as postForm, but sends a multipart body that can carry one file.
		// mTime is stored in the caller's map as sendUrlTime.
		long mTime = System.currentTimeMillis();
		String returnContent = "";
		// 将发送请求的时间戳作为参数添加到post参数中
		keyValueMap.put("sendUrlTime", mTime + "");
		HttpEntity httpEntity = null;
		String includeValues = null;
		// 实体
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null,
				Charset.forName("utf-8"));
		// 实体
		StringBody stringBody = null;
		// 添加字符串数据
		for (Map.Entry<String, String> entry : keyValueMap.entrySet()) {
			try {
				// Each map entry becomes one text part encoded as UTF-8. If a part fails to build,
				// it is skipped and the rest are still added.
				stringBody = new StringBody(entry.getValue(), Charset.forName("utf-8"));
				entity.addPart(entry.getKey(), stringBody);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// A file part named fileTtemName is added only when serverPath is non-null and not blank
		// after trimming. Otherwise only text parts are sent.
		if (null != serverPath && !"".equals(serverPath.trim())) {
			FileBody sfbPhoto = new FileBody(new File(serverPath), "", "utf-8");
			entity.addPart(fileTtemName, sfbPhoto);
		}

		// 以上操作为实体添加数据
		// 以下操作为初始化HTTPCLIENT,并执行POST提交
		DefaultHttpClient httpClient = createHttpClient();
		try {
			HttpPost httpPost = new HttpPost(uploadServerPath);
			httpPost.setEntity(entity);
			HttpResponse httpResponse = null;
			if (!(httpClient instanceof HttpClient)) {
				httpResponse = httpClient.execute(httpPost);
            } else {
			 httpResponse = NBSInstrumentationHttpClient.execute(httpClient, httpPost);
			 }

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				httpEntity = httpResponse.getEntity();
				// 服务器端返回数据处理
				returnContent = EntityUtils.toString(httpEntity, "utf-8");
				if (StringUtils.isEmpty(returnContent)) {
					LogFileUtil.getInstance().writeHttpLog(uploadServerPath + "接口请求返回空...返回内容：" + returnContent);
				}
			} else {
				LogFileUtil.getInstance().writeHttpLog(
						uploadServerPath + "接口请求失败...返回状态码：" + httpResponse.getStatusLine().getStatusCode());
			}
			// includeValues is set only if no exception was thrown. The result is the body for
			// 200, "" for any other status, and null after an exception.
			includeValues = returnContent;

		} catch (Exception e) {
			LogFileUtil.getInstance().writeHttpLog(uploadServerPath + "接口请求异常...返回异常信息：" + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				// Releases the request's multipart entity once the call is over, whether or not it
				// succeeded.
				entity.consumeContent();
			} catch (UnsupportedOperationException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			httpClient.getConnectionManager().shutdown();
		}
		return includeValues;
	}
}
