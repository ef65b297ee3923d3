/*
 * Checks HttpUtil's requests against LocalServer: a plain request, a multipart file upload,
 * failures, AES and RSA coded requests, and a download that is then opened. Each test points the
 * cached sysUrl at its own server; its Reply lambda plays the server side, and its requests queue
 * records each request's fields. clear removes sysUrl, aesKey and publicKey after every test so
 * none carries over. aes is the server half of the AES format, used to decrypt requests and
 * encrypt replies.
 */
package com.bramero.vwechat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.netty.util.ACache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The coded-request gateway against a server on 127.0.0.1 whose address is the cached sysUrl. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

	private final ACache cache = ACache.create();

	@After
	public void clear() {
		cache.remove("sysUrl");
		cache.remove("aesKey");
		cache.remove("publicKey");
	}

	/**
	 * A new map each call, so the RSA test can add a field without changing what the other tests
	 * compare against.
	 */
	private static Map<String, String> params() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("telNum", "13800000000");
		params.put("name", "张三");
		return params;
	}

	@Test
	public void requestNormalPostsTheCodeAndJsonToSysUrl() throws Exception {
		// The reply echoes the "code" form field in response_body, so a reply holding "2302"
		// proves the code was sent as that field.
		try (LocalServer server = new LocalServer((path, fields, body) ->
				new Object[]{200, "{\"response_code\":\"0000\",\"response_body\":\"" + fields.get("code") + "\"}"})) {
			// Given with a trailing slash here and without one in the other tests, so both forms
			// are exercised.
			cache.put("sysUrl", server.url() + "/");
			String reply = HttpUtil.getInstance().requestNormal(params(), "2302");

			assertEquals("{\"response_code\":\"0000\",\"response_body\":\"2302\"}", reply);
			// Waits up to 5 s; a null result, with no request seen, fails on the next line.
			Map<String, String> request = server.requests.poll(5, TimeUnit.SECONDS);
			assertEquals("normal", request.get("encrypt"));
			assertEquals(params(), JSON.parseObject(request.get("data"), Map.class));
		}
	}

	@Test
	public void requestFileUploadsTheFileUnderItsFieldName() throws Exception {
		File file = File.createTempFile("head", ".png");
		java.nio.file.Files.write(file.toPath(), "PNGDATA".getBytes("UTF-8"));
		// The multipart body must hold an "avatar" part with the file's name and content plus a
		// code field of 1601. Any missing piece gives status 400 instead of 200.
		try (LocalServer server = new LocalServer((path, fields, body) -> {
			String text = new String(body, "UTF-8");
			boolean ok = text.contains("name=\"avatar\"; filename=\"" + file.getName() + "\"") && text.contains("PNGDATA")
					&& text.contains("name=\"code\"") && text.contains("1601");
			return new Object[]{ok ? 200 : 400, "{\"response_code\":\"0000\"}"};
		})) {
			cache.put("sysUrl", server.url());
			assertEquals("{\"response_code\":\"0000\"}",
					HttpUtil.getInstance().requestFile(params(), "1601", "avatar", file.getAbsolutePath()));
		}
	}

	@Test
	public void failuresGiveAnEmptyReply() throws Exception {
		try (LocalServer server = new LocalServer((path, fields, body) -> new Object[]{500, "boom"})) {
			// First with no sysUrl cached at all, then with the server answering 500; each case
			// must give "".
			assertEquals("", HttpUtil.getInstance().requestNormal(params(), "2302"));
			cache.put("sysUrl", server.url());
			assertEquals("", HttpUtil.getInstance().requestNormal(params(), "2302"));
			assertEquals("", HttpUtil.getInstance().requestAES(params(), "5006"));
			assertEquals("", HttpUtil.getInstance().requestRSA(params(), "9001"));
		}
	}

	@Test
	public void requestAesEncryptsWithTheSessionKeyAndDecryptsTheReply() throws Exception {
		final String key = "session-key-from-login";
		try (LocalServer server = new LocalServer((path, fields, body) -> {
			// Decrypts the data field, wraps it as response_body and encrypts the whole reply, so
			// requestAES must both encrypt and decrypt.
			String json = aes(Cipher.DECRYPT_MODE, fields.get("data"), key);
			String reply = "{\"response_code\":\"0000\",\"response_body\":" + json + "}";
			return new Object[]{200, aes(Cipher.ENCRYPT_MODE, reply, key)};
		})) {
			cache.put("sysUrl", server.url());
			cache.put("aesKey", key);
			String reply = HttpUtil.getInstance().requestAES(params(), "5006");

			Map<?, ?> parsed = JSON.parseObject(reply, Map.class);
			assertEquals("0000", parsed.get("response_code"));
			// response_body equal to params() proves the request and reply both made it through
			// the round trip.
			assertEquals(params(), JSON.parseObject(String.valueOf(parsed.get("response_body")), Map.class));
			assertEquals("aes", server.requests.poll(5, TimeUnit.SECONDS).get("encrypt"));
		}
	}

	@Test
	public void requestRsaEncryptsLongParametersBlockByBlock() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// A 1024-bit key gives 128-byte blocks, and PKCS#1 padding fits at most 117 plain bytes in
		// each. The 400 x's therefore force several blocks.
		generator.initialize(1024);
		final KeyPair pair = generator.generateKeyPair();
		final Map<String, String> params = params();
		char[] longText = new char[400];
		Arrays.fill(longText, 'x');
		params.put("aesKey", new String(longText));
		try (LocalServer server = new LocalServer((path, fields, body) -> {
			byte[] data = Base64.getDecoder().decode(fields.get("data"));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
			StringBuilder plain = new StringBuilder();
			// Each 128-byte block is decrypted alone and the pieces joined in order; a length that
			// isn't a multiple of 128 makes doFinal throw, which LocalServer turns into a 500.
			for (int off = 0; off < data.length; off += 128) {
				plain.append(new String(cipher.doFinal(data, off, 128), "UTF-8"));
			}
			return new Object[]{200, plain.toString()};
		})) {
			cache.put("sysUrl", server.url());
			cache.put("publicKey", Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
			String reply = HttpUtil.getInstance().requestRSA(params, "9001");

			// The server answers with the decrypted text, so equality with params shows every
			// block came through in order.
			assertEquals(params, JSON.parseObject(reply, Map.class));
			Map<String, String> request = server.requests.poll(5, TimeUnit.SECONDS);
			assertEquals("rsa", request.get("encrypt"));
			// More than 128 bytes means more than one block was sent.
			assertTrue(Base64.getDecoder().decode(request.get("data")).length > 128);
		}
	}

	@Test
	public void downloadFileSavesIntoExternalStorageAndOpensIt() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File target = new File(Environment.getExternalStorageDirectory(), "notice.txt");
		// Removed first, so the file read at the end can only come from this download.
		target.delete();
		try (LocalServer server = new LocalServer((path, fields, body) -> new Object[]{200, "会议通知"})) {
			HttpUtil.getInstance().downloadFile(server.url() + "/files/1", activity, "notice.txt");
			long end = System.currentTimeMillis() + 5000;
			// Polls for up to 5 s for any toast, idling the main looper so toasts posted from the
			// download can appear.
			while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		assertEquals("文件下载成功", ShadowToast.getTextOfLatestToast());
		assertEquals("会议通知", new String(java.nio.file.Files.readAllBytes(target.toPath()), "UTF-8"));
		// The saved .txt file is opened with ACTION_VIEW and type text/plain.
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("text/plain", opened.getType());
	}

	/** The server's side of the documented AES format: Base64 of IV + AES/CBC under SHA-256(key). */
	static String aes(int mode, String text, String key) throws Exception {
		// The AES key is the 32-byte SHA-256 of the key string. Encrypting prefixes a fixed
		// 16-byte IV; decrypting takes the IV from the first 16 bytes. Example: a 20-byte reply
		// pads to 32 bytes, plus the IV makes 48, which Base64 writes as 64 characters.
		SecretKeySpec spec = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		if (mode == Cipher.ENCRYPT_MODE) {
			byte[] iv = new byte[16];
			iv[3] = 7;
			cipher.init(mode, spec, new IvParameterSpec(iv));
			byte[] enc = cipher.doFinal(text.getBytes("UTF-8"));
			byte[] out = Arrays.copyOf(iv, 16 + enc.length);
			System.arraycopy(enc, 0, out, 16, enc.length);
			return Base64.getEncoder().encodeToString(out);
		}
		byte[] in = Base64.getDecoder().decode(text);
		cipher.init(mode, spec, new IvParameterSpec(in, 0, 16));
		return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
	}
}
