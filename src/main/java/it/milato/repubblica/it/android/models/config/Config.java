/*
 * Serializable app configuration read by Gson, with its PascalCase JSON keys mapped through
 * @SerializedName. It turns its ConfigurationURL into a RetrofitUrl and hands out copies of its
 * managed section code list.
 */
package it.milato.repubblica.it.android.models.config;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import it.milato.repubblica.it.android.models.RetrofitUrl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Config implements Serializable {
    private static final long serialVersionUID = 1;
    /**
     * Shared default with both URL fields null; Container points its config field at this one
     * instance until something replaces it.
     */
    static Config EMPTY = new Config();
    @Nullable
    public GoogleMobileAdsItem advBigRectangle;
    @Nullable
    public String advCodeForDetailGallery;
    @Nullable
    public String advCodeForDetailVideo;
    @Nullable
    public String advGenericSection;
    @Nullable
    public GoogleMobileAdsItem advIterstitial;
    /**
     * The only field here with an OrmLite annotation; it stays private and is exposed only as a
     * copy through getAdvManagedSectionCodes.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @Nullable
    private ArrayList<String> advManagedSectionCodes;
    @Nullable
    public GoogleMobileAdsItem advMastHead;
    @Nullable
    public String advPreRoll;
    @Nullable
    public String advSectionParam;
    @SerializedName("ApplicationName")
    @Nullable
    public String applicationName;
    @Nullable
    public String championshipInVaschettaSport;
    @SerializedName("ConfigurationURL")
    @Nullable
    public String configurationUrl;
    @Nullable
    public Integer numberOfBlog;
    @Nullable
    public Integer numberOfBlogInSection;
    @Nullable
    public Integer numberOfEdizioniLocaliSport;
    @Nullable
    public Integer numberOfEdizioniLocaliSportInSection;
    @Nullable
    public Integer numberOfFotogallery;
    @Nullable
    public Integer numberOfFotogalleryInSection;
    @Nullable
    public Integer numberOfVideoCopertina;
    @Nullable
    public Integer numberOfVideogallery;
    @Nullable
    public Integer numberOfVideogalleryInSection;
    @NotNull
    public Integer pk;
    @SerializedName("ResizeToolURL")
    @Nullable
    public String resizeToolURL;

    /**
     * Null when no configuration URL is set or when RetrofitUrl.parseFrom cannot split it;
     * otherwise the base and file parts of that URL.
     */
    @Nullable
    public RetrofitUrl nextConfigUrl() {
        if (this.configurationUrl != null) {
            return RetrofitUrl.parseFrom(this.configurationUrl);
        }
        return null;
    }

    public Config(@Nullable String url, @Nullable String resizeToolURL2) {
        this.configurationUrl = url;
        this.resizeToolURL = resizeToolURL2;
    }

    public Config() {
        this(null, null);
    }

    /**
     * Returns a fresh ArrayList, so callers may change it without touching this config, or an
     * immutable empty list when the field is null.
     */
    @NotNull
    public List<String> getAdvManagedSectionCodes() {
        return this.advManagedSectionCodes != null ? new ArrayList<>(this.advManagedSectionCodes) : Collections.emptyList();
    }
}
