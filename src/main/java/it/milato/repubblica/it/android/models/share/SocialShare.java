/*
 * Gson model for one social network's share counters and its normalized URL, each field bound to a
 * snake_case JSON key by SerializedName.
 */
package it.milato.repubblica.it.android.models.share;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class SocialShare {

    @NotNull
    @SerializedName("relative_count")
    public Integer relativeCount;

    @NotNull
    @SerializedName("total_count")
    public Integer totalCount;

    @NotNull
    @SerializedName("__relative_total_count")
    public Integer relativeTotalCount;

    @NotNull
    @SerializedName("__relative_timestamp")
    public Integer relativeTimestamp;

    /**
     * Read by Share.getNormalizedUrl, which skips it when it is null or empty.
     */
    @NotNull
    @SerializedName("normalized_url")
    public String normalizedUrl;
}
