/*
 * Gson model of a comment count for one article URL, with normalized_url mapped onto a private
 * field.
 */
package it.milato.repubblica.it.android.models.comment;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Comment implements Serializable {
    private static final long serialVersionUID = 1;
    @Nullable
    public Integer count;
    @SerializedName("normalized_url")
    @Nullable
    private String normalizedUrl;

    /**
     * Returns an empty string instead of null.
     */
    @NotNull
    public String getNormalizedUrl() {
        return this.normalizedUrl != null ? this.normalizedUrl : "";
    }
}
