package app.media;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaEncryptor {

    /**
     * Encrypt a plain text string
     */
    public static String encrypt(String textToEncrypt, String key) {
        try {
            // get Public Key from Base64 String
            X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT));
            KeyFactory kf = KeyFactory.getInstance("RSA");
            PublicKey PUBLIC_KEY = kf.generatePublic(spec);

            // Get an instance of the Cipher for RSA encryption/decryption
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Initiate the Cipher, telling it that it is going to Encrypt, giving it the public key
            cipher.init(Cipher.ENCRYPT_MODE, PUBLIC_KEY);
            // get Encoded Bytes
            byte[] encodedBytes = cipher.doFinal(textToEncrypt.getBytes("UTF-8"));
            return Base64.encodeToString(encodedBytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
