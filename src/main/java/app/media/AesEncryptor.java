/*
 * Builds an AES-GCM cipher from a key string and turns plain text into one Base64 string. encrypt
 * asks createCipher for an encrypt-mode cipher and runs the whole input through doFinal. It then
 * prepends the IV the cipher picked, so a reader must split that prefix off before decrypting.
 */
package app.media;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts text with AES, using the UTF-8 bytes of the given key. The result is the random GCM IV
 * followed by the ciphertext, in Base64.
 */
public class AesEncryptor {

    private String key;

    public AesEncryptor(String key) {
        this.key = key;
    }

    private Cipher createCipher(int mode) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        // The key's UTF-8 bytes are used as the raw AES key, so they must be 16, 24 or 32 bytes
        // long or init throws InvalidKeyException.
        final SecretKeySpec key = new SecretKeySpec(this.key.getBytes("UTF-8"), "AES");
        final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // In encrypt mode with no IV given, GCM draws a fresh IV from this SecureRandom, so equal
        // inputs give different outputs.
        cipher.init(mode, key, new SecureRandom());

        return cipher;
    }

    public String encrypt(String data) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        final Cipher cipher = createCipher(Cipher.ENCRYPT_MODE);
        final byte[] encrypted = cipher.doFinal(data.getBytes());
        final byte[] iv = cipher.getIV();
        return Base64.encodeToString(ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array(), Base64.NO_WRAP);
    }
}
