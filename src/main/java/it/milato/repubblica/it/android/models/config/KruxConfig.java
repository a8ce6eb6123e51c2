/*
 * Serializable holder of three settings that Gson reads from capitalized JSON keys into private
 * fields, exposed only through getters with no setters.
 */
package it.milato.repubblica.it.android.models.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class KruxConfig implements Serializable {
    @SerializedName("KruxAPIKey")
    private String key;
    @SerializedName("KruxApplicationName")
    private String kruxAppName;
    @SerializedName("ReferrerMappingURL")
    private String mappingUrl;

    public String getKey() {
        return this.key;
    }

    public String getKruxAppName() {
        return this.kruxAppName;
    }

    public String getMappingUrl() {
        return this.mappingUrl;
    }
}
