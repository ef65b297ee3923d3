// Stand-in for the company server, which can't be had (see README): the gateway's envelope.
package companyserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encryption of the app's HttpUtil, server side: RSA/ECB/PKCS1Padding blocks under the
 * server's private key; AES/CBC/PKCS5Padding under SHA-256 of the key text, Base64 of IV ‖ cipher
 * text; passwords as MD5 lower hex.
 */
public final class Crypto {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final PrivateKey privateKey;
    public final String publicKey;

    Crypto(String publicKey, String privateKey) throws GeneralSecurityException {
        this.publicKey = publicKey;
        this.privateKey = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(privateKey)));
    }

    /** Reads Base64 RSA text: blocks of the modulus size, each decrypted alone, joined. */
    public String decryptRSA(String data) throws GeneralSecurityException {
        byte[] all = Base64.getMimeDecoder().decode(data);
        int block = (((RSAKey) privateKey).getModulus().bitLength() + 7) / 8;
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < all.length; offset += block) {
            byte[] plain = cipher.doFinal(all, offset, Math.min(block, all.length - offset));
            out.write(plain, 0, plain.length);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static String encryptAES(String text, String key) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, aesKey(key), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = Arrays.copyOf(iv, iv.length + encrypted.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.getEncoder().encodeToString(out);
    }

    public static String decryptAES(String data, String key) throws GeneralSecurityException {
        byte[] in = Base64.getMimeDecoder().decode(data);
        if (in.length < 32) {
            throw new GeneralSecurityException("AES data too short");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, aesKey(key), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec aesKey(String key) throws GeneralSecurityException {
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
    }

    /** MD5 lower hex of the UTF-8 text, as the app sends passwords. */
    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A random key or token: Base64 of the given number of random bytes. */
    public static String random(int bytes) {
        byte[] out = new byte[bytes];
        RANDOM.nextBytes(out);
        return Base64.getEncoder().encodeToString(out);
    }

    /** A random number of the given digits, as text (SMS codes). */
    public static String digits(int count) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count; i++) {
            out.append(RANDOM.nextInt(10));
        }
        return out.toString();
    }

    static int nextInt(int bound) {
        return RANDOM.nextInt(bound);
    }
}
