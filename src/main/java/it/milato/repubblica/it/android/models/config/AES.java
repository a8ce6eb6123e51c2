package it.milato.repubblica.it.android.models.config;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decodes the values that the configuration holds encrypted (API keys, passwords).
 * <p>
 * Scheme: the AES-128 key is the first 16 bytes of the SHA-1 digest of the UTF-8 key string; the
 * cipher is AES/ECB/PKCS5Padding; the cipher text is stored in Base64. So a value is encrypted
 * with {@code openssl enc -aes-128-ecb -nosalt -K <first 32 hex digits of sha1(key)> | base64}.
 */
public class AES {

    private SecretKeySpec mSecretKey;

    public void setKey(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes("UTF-8"));
            mSecretKey = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (Exception e) {
            // SHA-1 and UTF-8 are always there; without them no key is set and decrypt fails.
            mSecretKey = null;
        }
    }

    /**
     * Sets the key and decodes the Base64 cipher text with it; throws when the text was not
     * encrypted with that key.
     */
    public String decrypt(String cipherText, String key) throws Exception {
        setKey(key);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, mSecretKey);
        return new String(cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT)), "UTF-8");
    }
}
