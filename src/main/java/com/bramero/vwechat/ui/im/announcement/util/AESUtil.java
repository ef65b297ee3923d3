package com.bramero.vwechat.ui.im.announcement.util;

import android.content.Context;
import android.util.Base64;

import com.bramero.vwechat.netty.util.ACache;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES as the server speaks it (the same scheme as HttpUtil's session encryption): AES/CBC/
 * PKCS5Padding under the SHA-256 digest of the key text, Base64 (no wrap) of the random 16-byte IV
 * followed by the cipher text. A failure gives "".
 */
public class AESUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encode(String key, String text) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secret(key), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(UTF8));
            byte[] out = Arrays.copyOf(iv, iv.length + encrypted.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException | RuntimeException e) {
            return "";
        }
    }

    public static String decode(String key, String data) {
        try {
            byte[] in = Base64.decode(data, Base64.NO_WRAP);
            if (in.length < 32) {
                return "";
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secret(key), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), UTF8);
        } catch (GeneralSecurityException | RuntimeException e) {
            return "";
        }
    }

    /**
     * The key agreed with the server at login (ACache "aesKey"); it serves every caller, whoever
     * (login name or app id) it is asked for. "" before a login.
     */
    public static String getAesKey(Context context, String owner) {
        String key = ACache.get(context).getAsString("aesKey");
        return key == null ? "" : key;
    }

    private static SecretKeySpec secret(String key) throws GeneralSecurityException {
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF8)), "AES");
    }
}
