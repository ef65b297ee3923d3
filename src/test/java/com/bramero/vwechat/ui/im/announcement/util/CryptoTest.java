/*
 * Checks AESUtil and RSAUtil against each other and against the JDK's Cipher. AES encoding of the
 * same text with the same key must differ between calls yet still decode back. A wrong key or bad
 * input must decode to an empty string. For RSA, text too long for one block must come back split
 * over two blocks, and a private-key encryption must open with the public key. A bad RSA key must
 * give an empty string.
 */
package com.bramero.vwechat.ui.im.announcement.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {

    @Test
    public void aesRoundTripsAndAWrongKeyGivesNothing() {
        String sealed = AESUtil.encode("key-1", "13800000000");
        // Two encodings of the same text with the same key must differ, so each call must add
        // something random.
        assertNotEquals(sealed, AESUtil.encode("key-1", "13800000000"));
        assertEquals("13800000000", AESUtil.decode("key-1", sealed));
        // A wrong key decodes to an empty string, with no exception reaching the caller.
        assertEquals("", AESUtil.decode("key-2", sealed));
        assertEquals("", AESUtil.decode("key-1", "not base64 at all"));
    }

    @Test
    public void rsaTextLongerThanOneBlockReachesTheKeyOwner() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair pair = gen.generateKeyPair();
        String pub = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 15; i++) {
            text.append("tel:uid:").append(i);
        }
        // The text is ten 9-character pieces and five 10-character pieces, 140 bytes in all. A
        // 1024-bit key with PKCS1 padding takes at most 117 bytes per block, so two 128-byte
        // blocks, 256 bytes, are expected.
        byte[] sealed = Base64.decode(RSAUtil.encryptPublicKey(text.toString(), pub), Base64.NO_WRAP);
        assertEquals(256, sealed.length);
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        // Each block is opened on its own and the pieces joined, so each block must hold whole
        // characters; the text is ASCII, one byte per character.
        String opened = new String(c.doFinal(sealed, 0, 128), "UTF-8") + new String(c.doFinal(sealed, 128, 128), "UTF-8");
        assertEquals(text.toString(), opened);

        // Encrypting with the private key gives the text that decryptPublicKey must open with the
        // public key.
        c.init(Cipher.ENCRYPT_MODE, pair.getPrivate());
        String signed = Base64.encodeToString(c.doFinal("server says".getBytes("UTF-8")), Base64.NO_WRAP);
        assertEquals("server says", RSAUtil.decryptPublicKey(signed, pub));
        // A key that is not Base64 key data gives an empty string instead of an exception.
        assertEquals("", RSAUtil.encryptPublicKey("x", "bad key"));
    }
}
