/*
 * Holds a base URL and a stored key; getApiKey runs the same fixed-string AES decrypt on each call
 * and returns null after logging when it throws, including when the key is null.
 */
package it.milato.repubblica.it.android.models.config;

import android.util.Log;

import java.io.Serializable;

public class ThumborConfig implements Serializable {

    private String key;
    private String baseUrl;

    public String getApiKey() {
        AES secureMechanism = new AES();
        secureMechanism.setKey("SECURE_KEY_PLACEHOLDER");
        String plainText = null;
        try {
            plainText = secureMechanism.decrypt(key.trim(), "SECURE_KEY_PLACEHOLDER");
        } catch (Exception e) {
            Log.e("SECUREKEY", e.getMessage());
        }
        return plainText;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
