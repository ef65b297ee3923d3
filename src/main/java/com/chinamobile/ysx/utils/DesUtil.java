/*
 * Encrypts and decrypts strings with AES in GCM mode under a Base64-encoded key. Each encryption
 * draws a fresh 12-byte IV and returns Base64 of that IV followed by the ciphertext and its
 * 128-bit tag; decryption splits the two apart again. generateKey makes a random 128-bit key in
 * the same Base64 form.
 */
package com.chinamobile.ysx.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/GCM加解密：本地保存IM密码时使用，密钥为每次登录随机生成；结果为 Base64(随机12字节IV + 密文)。
 */
public class DesUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** 生成16字节随机密钥，Base64表示 */
    public static String generateKey() {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        return Base64.encodeToString(key, Base64.NO_WRAP);
    }

    public static String encryptDES(String data, String key) throws Exception {
        // GCM requires that an IV is not reused under the same key, so every call draws a new
        // random one.
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        byte[] out = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data.getBytes(UTF8));
        byte[] all = Arrays.copyOf(iv, iv.length + out.length);
        System.arraycopy(out, 0, all, iv.length, out.length);
        return Base64.encodeToString(all, Base64.NO_WRAP);
    }

    public static String decryptDES(String data, String key) throws Exception {
        byte[] in = Base64.decode(data, Base64.NO_WRAP);
        // The first 12 bytes are the IV and the rest goes to doFinal, which throws if the tag
        // check fails, for example under a different key or on altered text.
        byte[] out = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(in, 12)).doFinal(in, 12, in.length - 12);
        return new String(out, UTF8);
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The length of the decoded key picks the AES variant; the 16 bytes from generateKey give
        // AES-128.
        cipher.init(mode, new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
