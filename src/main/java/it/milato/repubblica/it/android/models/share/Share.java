/*
 * Holds per-network share data read by Gson, plus overall relative and total counts, and picks a
 * single normalized URL from the networks.
 */
package it.milato.repubblica.it.android.models.share;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public class Share {

    @Nullable
    public SocialShare facebook;

    @Nullable
    public SocialShare twitter;

    @SerializedName("relative_count")
    @Nullable
    public Integer relativeCount;

    @SerializedName("total_count")
    @Nullable
    public Integer totalCount;

    /**
     * Prefers Facebook's normalized URL and falls back to Twitter's. It returns an empty string
     * when neither network is present or both URLs are empty.
     */
    public String getNormalizedUrl() {
        String result = "";
        if (facebook != null && !TextUtils.isEmpty(facebook.normalizedUrl)) {
            result = facebook.normalizedUrl;
        } else if (twitter != null && !TextUtils.isEmpty(twitter.normalizedUrl)) {
            result = twitter.normalizedUrl;
        }
        return result;
    }
}
