package com.bramero.vwechat.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * The gateway for the server's coded requests. Each request names its message code (such as
 * "9001" for a password login) and is posted as a form to the base URL cached under ACache key
 * {@code sysUrl}, with the fields:
 * <ul>
 * <li>{@code code}: the message code;</li>
 * <li>{@code encrypt}: {@code normal}, {@code aes} or {@code rsa};</li>
 * <li>{@code data}: the parameters as JSON; for {@code aes} encrypted with the session key and for
 * {@code rsa} with the server's public key, then Base64 (see {@link #encryptAES} and
 * {@link #encryptRSA}).</li>
 * </ul>
 * A file upload is a multipart post of the same fields plus the file. The reply is JSON with
 * {@code response_code} ("0000" for success) and {@code response_body}; a reply to an AES request
 * may also come encrypted with the session key, and is then decrypted. Every call blocks, so
 * callers run it off the UI thread. A failed call (no base URL, no key, a network error or a
 * non-2xx status) gives "".
 * <p>
 * The session key is the ACache value {@code aesKey}. The server's RSA public key (Base64 X.509)
 * is the ACache value {@code publicKey}, or else the string resource {@code publickey}.
 */
public class HttpUtil {

	private static final String TAG = "HttpUtil";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static HttpUtil instance;

	private final OkHttpClient client;

	private HttpUtil() {
		client = new OkHttpClient.Builder()
				.connectTimeout(30, TimeUnit.SECONDS)
				.readTimeout(60, TimeUnit.SECONDS)
				.writeTimeout(60, TimeUnit.SECONDS)
				.hostnameVerifier(new PlatformHostnameVerifier(this))
				.build();
	}

	public static synchronized HttpUtil getInstance() {
		if (instance == null) {
			instance = new HttpUtil();
		}
		return instance;
	}

	private static Context context() {
		return VWeChatApplication.getApplication();
	}

	private static ACache cache() {
		return ACache.get(context());
	}

	// ---- coded requests ----

	public String requestNormal(Object params, String code) {
		return post(cache().getAsString("sysUrl"), code, "normal", JSON.toJSONString(params), true);
	}

	public String requestAES(Object params, String code) {
		return requestAES(params, code, true);
	}

	/** As {@link #requestAES(Object, String)}; printLog false keeps a large reply out of the log. */
	public String requestAES(Object params, String code, boolean printLog) {
		return postAES(cache().getAsString("sysUrl"), code, params, printLog);
	}

	/** The server's RSA public key: ACache publicKey, else the string resource publickey. */
	private static String publicKey() {
		String key = cache().getAsString("publicKey");
		if (StringUtils.isEmpty(key)) {
			int id = context().getResources().getIdentifier("publickey", "string", context().getPackageName());
			key = id == 0 ? null : context().getString(id);
		}
		return key;
	}

	public String requestRSA(Object params, String code) {
		String key = publicKey();
		if (StringUtils.isEmpty(key)) {
			Log.w(TAG, code + ": no RSA public key");
			return "";
		}
		String data;
		try {
			data = encryptRSA(JSON.toJSONString(params), key);
		} catch (GeneralSecurityException e) {
			Log.w(TAG, code + ": RSA failed", e);
			return "";
		}
		return post(cache().getAsString("sysUrl"), code, "rsa", data, true);
	}

	/**
	 * A request from the React Native pages: as requestAES, with the method name as the code,
	 * posted to the given address, or to {@code sysUrl} when that is empty.
	 */
	public String requestFromRN(String methodName, Map<String, Object> body, String url) {
		return postAES(StringUtils.isEmpty(url) ? cache().getAsString("sysUrl") : url, methodName, body, true);
	}

	/**
	 * The fields of an AES request for a React Native page to post itself: "code", "encrypt" and
	 * "data" as {@link #requestAES} sends them, under the session key, which comes back as
	 * "AES_KEY_TEMP" for reading the reply.
	 */
	public ReadableMap encryptionPatams(Map<String, Object> body, String methodName) throws GeneralSecurityException {
		return encryptedFields(body, methodName, cache().getAsString("aesKey"), false);
	}

	/**
	 * As encryptionPatams, under a new random key of this request only; the key also goes in
	 * "key", encrypted with the server's RSA public key, so the server can read the data.
	 */
	public ReadableMap encryptionPatamsMsg(Map<String, Object> body, String methodName) throws GeneralSecurityException {
		byte[] random = new byte[24];
		new SecureRandom().nextBytes(random);
		return encryptedFields(body, methodName, Base64.encodeToString(random, Base64.NO_WRAP), true);
	}

	private WritableMap encryptedFields(Map<String, Object> body, String code, String key, boolean sendKey)
			throws GeneralSecurityException {
		if (StringUtils.isEmpty(key)) {
			throw new GeneralSecurityException("no session key");
		}
		WritableMap fields = new WritableNativeMap();
		fields.putString("code", code);
		fields.putString("encrypt", "aes");
		fields.putString("data", encryptAES(JSON.toJSONString(body), key));
		if (sendKey) {
			fields.putString("key", encryptRSA(key, publicKey()));
		}
		fields.putString("AES_KEY_TEMP", key);
		return fields;
	}

	/** An AES request to the single sign-on server (ACache {@code SSOURL}) at the given path. */
	public String requestAESSSO(Object params, boolean printLog, String path) {
		String base = cache().getAsString("SSOURL");
		return postAES(StringUtils.isEmpty(base) ? null : base + path, path, params, printLog);
	}

	/** Posts the parameters as a plain form to the single sign-on server's token address. */
	public String postSSO(Map<String, String> params, String appName) {
		String base = cache().getAsString("SSOURL");
		if (StringUtils.isEmpty(base)) {
			Log.w(TAG, appName + ": no SSOURL");
			return "";
		}
		FormBody.Builder form = new FormBody.Builder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			form.add(entry.getKey(), StringUtils.defaultIfEmpty(entry.getValue()));
		}
		return execute(base + "/SSO/SSO/getToken", form.build(), appName, true);
	}

	public String requestFile(Object params, String code, String filePath) {
		return requestFile(params, code, "file", filePath);
	}

	/** Uploads a file under the given field name, with the parameters as in requestNormal. */
	public String requestFile(Object params, String code, String fieldName, String filePath) {
		String url = cache().getAsString("sysUrl");
		if (StringUtils.isEmpty(url)) {
			return "";
		}
		MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("code", code)
				.addFormDataPart("encrypt", "normal")
				.addFormDataPart("data", JSON.toJSONString(params));
		if (StringUtils.isNotEmpty(filePath) && new File(filePath).isFile()) {
			File file = new File(filePath);
			body.addFormDataPart(fieldName, file.getName(),
					RequestBody.create(MediaType.parse("application/octet-stream"), file));
		}
		return execute(url, body.build(), code, true);
	}

	private String postAES(String url, String code, Object params, boolean printLog) {
		String key = cache().getAsString("aesKey");
		if (StringUtils.isEmpty(key)) {
			Log.w(TAG, code + ": no session key");
			return "";
		}
		try {
			String reply = post(url, code, "aes", encryptAES(JSON.toJSONString(params), key), printLog);
			if (reply.length() > 0 && !reply.trim().startsWith("{")) {
				reply = decryptAES(reply.trim(), key);
			}
			return reply;
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			Log.w(TAG, code + ": AES failed", e);
			return "";
		}
	}

	private String post(String url, String code, String encrypt, String data, boolean printLog) {
		if (StringUtils.isEmpty(url)) {
			Log.w(TAG, code + ": no server address");
			return "";
		}
		RequestBody body = new FormBody.Builder()
				.add("code", code)
				.add("encrypt", encrypt)
				.add("data", data)
				.build();
		return execute(url, body, code, printLog);
	}

	private String execute(String url, RequestBody body, String code, boolean printLog) {
		Request request;
		try {
			request = new Request.Builder().url(url).post(body).build();
		} catch (IllegalArgumentException e) {
			Log.w(TAG, code + ": bad address " + url);
			return "";
		}
		Response response = null;
		try {
			response = client.newCall(request).execute();
			if (!response.isSuccessful()) {
				Log.w(TAG, code + ": HTTP " + response.code());
				return "";
			}
			String reply = response.body() == null ? "" : response.body().string();
			if (printLog) {
				Log.d(TAG, code + " -> " + reply);
			}
			return reply;
		} catch (IOException e) {
			Log.w(TAG, code + ": " + e);
			return "";
		} finally {
			if (response != null) {
				response.close();
			}
		}
	}

	// ---- encryption ----

	/**
	 * AES/CBC/PKCS5Padding under the SHA-256 digest of the key text; the result is Base64 (no
	 * wrap) of the random 16-byte IV followed by the cipher text.
	 */
	static String encryptAES(String text, String key) throws GeneralSecurityException {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, aesKey(key), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(text.getBytes(UTF8));
		byte[] out = Arrays.copyOf(iv, iv.length + encrypted.length);
		System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	static String decryptAES(String data, String key) throws GeneralSecurityException {
		byte[] in = Base64.decode(data, Base64.NO_WRAP);
		if (in.length < 32) {
			throw new GeneralSecurityException("AES data too short");
		}
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, aesKey(key), new IvParameterSpec(in, 0, 16));
		return new String(cipher.doFinal(in, 16, in.length - 16), UTF8);
	}

	private static SecretKeySpec aesKey(String key) throws GeneralSecurityException {
		return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF8)), "AES");
	}

	/**
	 * RSA/ECB/PKCS1Padding under a Base64 X.509 public key. Text longer than one block is cut into
	 * blocks of (key bytes - 11), each encrypted alone; the result is Base64 (no wrap) of the
	 * blocks joined.
	 */
	static String encryptRSA(String text, String publicKey) throws GeneralSecurityException {
		PublicKey key = KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
		int blockSize = (((RSAPublicKey) key).getModulus().bitLength() + 7) / 8 - 11;
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] plain = text.getBytes(UTF8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int offset = 0; offset < plain.length; offset += blockSize) {
			byte[] block = cipher.doFinal(plain, offset, Math.min(blockSize, plain.length - offset));
			out.write(block, 0, block.length);
		}
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	// ---- device and files ----

	/** Maker and model of this phone, sent at login. */
	public String getMobileInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * Downloads a file into external storage under the given name, in the background; the
	 * activity shows a toast when it is done and then opens the file.
	 */
	public void downloadFile(String url, Context activity, String fileName) {
		Request request;
		try {
			request = new Request.Builder().url(url).build();
		} catch (IllegalArgumentException e) {
			UIHelper.showToast(activity, "文件下载失败");
			return;
		}
		client.newCall(request).enqueue(new FileDownloadCallback(this, activity, fileName, System.currentTimeMillis()));
	}

	/** Opens a downloaded file in an app that views its type. */
	public void mailOpenFile(Context context, File file) {
		FileUtils.openFile(context, file);
	}

	static class PlatformHostnameVerifier implements HostnameVerifier
	{
		final HttpUtil httpUtil;
	
		PlatformHostnameVerifier(HttpUtil httpUtil){
			this.httpUtil = httpUtil;
		}
	
		@Override
		public boolean verify(String hostname, SSLSession session){
			// Defers to the platform's default verifier, so host checks match a connection without
			// this class.
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	}

	static class FileDownloadCallback implements Callback
	{
		final HttpUtil httpUtil;
		final Context context;
		final String fileName;
		final long startTime;

		FileDownloadCallback(HttpUtil httpUtil, Context context, String fileName, long startTime)
		{
			this.httpUtil = httpUtil;
			this.context = context;
			this.fileName = fileName;
			this.startTime = startTime;
		}

		@Override
		public void onFailure(Call call, IOException e)
		{
			e.printStackTrace();
			Log.i("DOWNLOAD", "download failed");

			((Activity)this.context).runOnUiThread(new DownloadFailedToast(this));
		}

		@Override
		public void onResponse(Call call, Response response) throws IOException 
		{
			BufferedSink sink = null;
			File file = null;
			try
			{
				String SDPath = Environment.getExternalStorageDirectory().getAbsolutePath();
				file = new File(SDPath, this.fileName);
				// The resolved path must stay inside external storage; a name like "../x" resolves
				// outside it and is rejected.
				String basePath = new File(SDPath).getCanonicalPath();
				// The trailing separator stops a sibling directory such as "/sdcard2" from passing as
				// a prefix of "/sdcard".
				if (!basePath.endsWith(File.separator)) {
					basePath = basePath + File.separator;
				}
				if (!file.getCanonicalPath().startsWith(basePath)) {
					throw new IOException("Invalid file name: " + this.fileName);
				}

				String filePath = file.getAbsolutePath();
				sink = Okio.buffer(Okio.sink(file));
				sink.writeAll(response.body().source());
				sink.close();
				((Activity)this.context).runOnUiThread(new DownloadSucceededTask(this, filePath));

				Log.i("DOWNLOAD", "download success");
				Log.i("DOWNLOAD", "totalTime=" + (System.currentTimeMillis() - this.startTime));
			}
			catch (Exception e)
			{
				// A failure here is logged, the partial file is removed and the user is notified.
				e.printStackTrace();
				Log.i("DOWNLOAD", "download failed");
				if (sink != null) {
					try {
						sink.close();
					} catch (IOException ignored) {
					}
					file.delete();
				}
				((Activity)this.context).runOnUiThread(new DownloadFailedToast(this));
			} finally {
				response.body().close();
				if (sink != null)
					sink.close();
			}
		}
	}

	static class DownloadFailedToast implements Runnable
	{
		final FileDownloadCallback callback;
	
		DownloadFailedToast(FileDownloadCallback callback){
			this.callback = callback;
		}
	
		@Override
		public void run(){
			// Posted to the UI thread because OkHttp callbacks run elsewhere.
			Toast.makeText(this.callback.context, "文件下载失败", Toast.LENGTH_SHORT).show();
		}
	}

	static class DownloadSucceededTask implements Runnable
	{
		final FileDownloadCallback callback;
		final String filePath;
	
		DownloadSucceededTask(FileDownloadCallback callback, String filePath){
			this.callback = callback;
			this.filePath = filePath;
		}
	
		@Override
		public void run(){
			Toast.makeText(this.callback.context, "文件下载成功", Toast.LENGTH_SHORT).show();
			// Runs only after the sink is closed, so the file is complete before it is opened.
			this.callback.httpUtil.mailOpenFile(this.callback.context, new File(this.filePath));
		}
	}
}
