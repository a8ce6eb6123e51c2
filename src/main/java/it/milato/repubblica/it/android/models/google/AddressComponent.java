/*
 * Holds one address component read by Gson, binding the long_name and short_name JSON keys to
 * fields and exposing the type list null-safely.
 */
package it.milato.repubblica.it.android.models.google;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class AddressComponent {

    @Nullable
    private ArrayList<String> types;

    @SerializedName("long_name")
    @Nullable
    public String longName;

    @SerializedName("short_name")
    @Nullable
    public String shortName;

    public List<String> getTypes() {
        if (types != null) {
            return types;
        } else {
            // Absent types give an empty immutable list, never null.
            return Collections.emptyList();
        }
    }
}
