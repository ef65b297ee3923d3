/*
 * Encrypts bytes with an RSA public key using PKCS#1 padding and returns the ciphertext in Base64.
 * A key stored in preferences under "RSA_PUBLIC_KEY" is used ahead of the one passed in. Any
 * failure in decoding, key parsing or encryption is printed and yields null.
 */
package com.chinamobile.ysx.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA公钥加密：账号密码登录时加密密码。公钥（Base64的X.509）由服务端下发，
 * 保存在偏好设置 "RSA_PUBLIC_KEY" 中；这里只有占位值。
 */
public class RSACoder {
    public static final byte[] PublicKey = "RSA_PUBLIC_KEY_PLACEHOLDER".getBytes();

    /** 返回Base64密文；公钥不可用时返回null */
    public static String getRsaPwd(byte[] data, String publicKey) {
        try {
            // The argument serves only as the fallback when no key is stored, so a stored key
            // overrides whatever the caller passes.
            String key = PreferenceUtil.getStringValue("RSA_PUBLIC_KEY", publicKey);
            PublicKey pub = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.NO_WRAP)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pub);
            // PKCS#1 padding limits plaintext to the key size in bytes minus 11, for example 245
            // bytes for a 2048-bit key; longer data makes doFinal throw, and null is returned.
            return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
