package com.bramero.vwechat.ui.applicationSequare;

import android.os.Environment;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Storage and password helpers of the app hall. Passwords leave the phone only as their MD5 digest
 * (lower-case hex), whichever of the names a caller uses.
 */
public class EyouthTools {

    private static EyouthTools instance;

    public static synchronized EyouthTools getInstance() {
        if (instance == null) {
            instance = new EyouthTools();
        }
        return instance;
    }

    /** The external storage root, or null when no card is mounted. */
    public String getSdCardPath() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** Encodes a login password. */
    public static String encodeLoginPassword(String password) {
        return md5(password);
    }

    public static String encrypt(String password) {
        return md5(password);
    }

    public static String encodePassword(String password) {
        return md5(password);
    }

    /** The MD5 digest of the UTF-8 bytes of value, as lower-case hex. */
    public static String md5(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
