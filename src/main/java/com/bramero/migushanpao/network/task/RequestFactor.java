/*
 * Sends one function call to the host's gateway on a background thread and hands either the parsed
 * reply body or an error message to the listener. requestAES starts the thread, and request builds
 * the encrypted form, posts it and unwraps the reply. encryptAES and decryptAES share the key
 * derivation in aesKey and the same IV-first layout. Both cached values, the URL and the key, must
 * be present before any call succeeds.
 */
package com.bramero.migushanpao.network.task;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.migushanpao.bean.Constant;
import com.bramero.migushanpao.network.listener.IRequestListener;
import com.bramero.migushanpao.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Step requests through the host's coded gateway, as the host's own requests go: a form posted to
 * the host's cached {@code sysUrl} with {@code code} (the function code), {@code encrypt=aes} and
 * {@code data}, the parameters as JSON encrypted with the session key (the host's cached
 * {@code aesKey}): AES/CBC/PKCS5Padding under the key text's SHA-256, Base64 of IV and cipher
 * text. The reply, plain or encrypted the same way, is {"response_code": "0000" on success,
 * "response_body": JSON}. Each request runs on its own thread and answers there.
 */
public class RequestFactor {
    public static final String SUCCESS_CODE = "0000";
    private static final int TIMEOUT = 15000;

    /**
     * Calls either onFailed with the exception's message or onSuccess with the body, always on the
     * new thread, so callers must post UI work themselves. The thread is named after the code,
     * e.g. "step-3154".
     */
    public static void requestAES(final IRequestListener listener, final Object params, final String functionCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object body;
                try {
                    body = request(params, functionCode);
                } catch (Exception e) {
                    listener.onFailed(e.getMessage());
                    return;
                }
                // onSuccess sits outside the try, so an exception thrown by the listener is not
                // turned into onFailed.
                listener.onSuccess(body);
            }
        }, "step-" + functionCode).start();
    }

    private static Object request(Object params, String functionCode) throws Exception {
        String url = Constant.getWeiXinService.getACacheString("sysUrl");
        String key = Constant.getWeiXinService.getACacheString("aesKey");
        // A missing URL or key fails before any network work, and the listener receives this
        // message.
        if (StringUtil.isEmpty(url) || StringUtil.isEmpty(key)) {
            throw new Exception("not signed in to the server");
        }
        // The Base64 data is URL-encoded because its + / = characters would otherwise be misread
        // in a form body.
        String form = "code=" + URLEncoder.encode(functionCode, "UTF-8") + "&encrypt=aes&data="
                + URLEncoder.encode(encryptAES(JSON.toJSONString(params), key), "UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            // Any status outside 200–299 fails with a message built from the status, e.g. a 404
            // gives "HTTP 404".
            if (conn.getResponseCode() / 100 != 2) {
                throw new Exception("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            String text = bytes.toString("UTF-8").trim();
            // A reply starting with "{" is taken as plain JSON; anything else is decrypted as
            // Base64 cipher text under the same key.
            JSONObject reply = JSON.parseObject(text.startsWith("{") ? text : decryptAES(text, key));
            // On failure the message is the reply's own code, so onFailed receives e.g. "0001"; a
            // missing code also fails.
            if (reply == null || !SUCCESS_CODE.equals(reply.getString(Constant.JSON_CODE))) {
                throw new Exception(reply == null ? "empty reply" : reply.getString(Constant.JSON_CODE));
            }
            Object body = reply.get(Constant.JSON_BODY);
            // A body that arrives as a JSON string is parsed once more into a JSONObject or
            // JSONArray; an absent body becomes an empty JSONObject, so onSuccess never receives
            // null.
            if (body instanceof String) {
                body = JSON.parse((String) body);
            }
            return body == null ? new JSONObject() : body;
        } finally {
            conn.disconnect();
        }
    }

    static String encryptAES(String text, String key) throws GeneralSecurityException {
        // A fresh random 16-byte IV is made per call and put in front of the cipher text so
        // decryptAES can read it back; e.g. a 20-byte text pads to 32 bytes, giving 48 bytes
        // before Base64.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, aesKey(key), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = Arrays.copyOf(iv, iv.length + encrypted.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    static String decryptAES(String data, String key) throws GeneralSecurityException {
        byte[] in = Base64.decode(data, Base64.NO_WRAP);
        // 32 bytes is the IV plus one cipher block, the smallest input that can hold both.
        if (in.length < 32) {
            throw new GeneralSecurityException("AES data too short");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, aesKey(key), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }

    /**
     * SHA-256 of the key text always gives 32 bytes, so AES-256 is used whatever the key's length.
     */
    private static SecretKeySpec aesKey(String key) throws GeneralSecurityException {
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
    }
}
