/*
 * Holds a base URL, an enabled switch and a stored key; enabled stays false unless the JSON sets
 * it, and getApiKey hands back the key only after passing it through the AES helper's decrypt with
 * a fixed string.
 */
package it.milato.repubblica.it.android.models.config;

import android.util.Log;

import java.io.Serializable;

public class TaboolaConfig implements Serializable {

    private String key;
    private String baseUrl;
    private boolean enabled = false;

    /**
     * Any exception, including a null key failing at trim, is logged under SECUREKEY and yields
     * null, so callers must handle a null key.
     */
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

    public boolean isEnabled() {
        return enabled;
    }
}
