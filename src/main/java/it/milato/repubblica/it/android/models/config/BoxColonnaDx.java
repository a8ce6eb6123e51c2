/*
 * Gson model of a box setting: an optional label and key set, two colors mapped from snake_case
 * JSON names, and an optional unique key.
 */
package it.milato.repubblica.it.android.models.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BoxColonnaDx implements Serializable {
    private static final long serialVersionUID = 1;
    /**
     * Held as a set, so repeated keys in the input collapse to one.
     */
    @Nullable
    public HashSet<String> keys;
    @Nullable
    public String label;
    @SerializedName("primary_color")
    @NotNull
    public String primaryColor;
    @SerializedName("secondary_color")
    @NotNull
    public String secondaryColor;
    @Nullable
    public String uniqueKey;
}
