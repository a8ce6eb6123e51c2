/*
 * Gson model of a group entry with plain string fields; the closing and geo fields map from
 * snake_case JSON keys through @SerializedName.
 */
package it.milato.repubblica.it.android.models.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Group implements Serializable {
    private static final long serialVersionUID = 1;
    public String action;
    public String category;
    @SerializedName("closing_action")
    public String closingAction;
    @SerializedName("closing_title")
    public String closingTitle;
    @SerializedName("geo_affinity")
    public String geoAffinity;
    public String title;
}
