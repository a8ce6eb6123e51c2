/*
 * Stores a URL with its user, password key and authentication method as an ORMLite table row whose
 * columns are all kept as serialized Java objects. getPasswordKey decrypts the stored value on
 * each call through the AES helper with a fixed string, so no field holds the decrypted value.
 */
package it.milato.repubblica.it.android.models.config;

import android.util.Log;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@DatabaseTable
public class UrlCredential implements Serializable {

    private static final long serialVersionUID = 1L;

    @NotNull
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private String user;

    @NotNull
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private String passwordKey;

    @NotNull
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private String url;

    @NotNull
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private String authenticationMethod;

    public String getUser() {
        return user;
    }

    /**
     * Returns null after logging under SECUREKEY when decryption throws, or when passwordKey is
     * null, since the trim call then fails inside the try.
     */
    public String getPasswordKey() {
        AES secureMechanism = new AES();
        secureMechanism.setKey("SECURE_KEY_PLACEHOLDER");

        String key = null;
        try {
            key = secureMechanism.decrypt(passwordKey.trim(), "SECURE_KEY_PLACEHOLDER");

        } catch (Exception e) {
            Log.e("SECUREKEY", e.getMessage());
        }

        return key;
    }

    public String getUrl() {
        return url;
    }
}
