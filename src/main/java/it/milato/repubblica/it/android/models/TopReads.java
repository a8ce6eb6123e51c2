/*
 * Serializable model of a list of most-read entries. Each entry keeps its URLs, text and image,
 * and derives its section from the normalized URL.
 */
package it.milato.repubblica.it.android.models;

import com.google.gson.annotations.SerializedName;

import it.milato.repubblica.it.android.core.Functions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TopReads implements Serializable {
    private static final long serialVersionUID = 1;
    @Nullable
    public final ArrayList<TopRead> topReads = null;

    /**
     * Falls back to an immutable empty list when the field is null.
     */
    @NotNull
    public List<TopRead> getTopReadList() {
        return this.topReads != null ? this.topReads : Collections.emptyList();
    }

    public static class TopRead implements Serializable {
        private static final long serialVersionUID = 1;
        @NotNull
        public final String description;
        @NotNull
        public final String image;
        @SerializedName("normalized_url")
        @NotNull
        public final String normalizedUrl;
        @SerializedName("original_url")
        @NotNull
        public final String originalUrl;
        @NotNull
        public final String title;

        /**
         * Every field starts as an empty string, so entries built through this constructor start
         * non-null even when the input omits a field.
         */
        public TopRead() {
            this.normalizedUrl = "";
            this.originalUrl = "";
            this.title = "";
            this.description = "";
            this.image = "";
        }

        /**
         * Delegates to Functions.sectionFromUrl with the normalized URL, not the original one.
         */
        @NotNull
        public String getSection() {
            return Functions.sectionFromUrl(this.normalizedUrl);
        }
    }
}
