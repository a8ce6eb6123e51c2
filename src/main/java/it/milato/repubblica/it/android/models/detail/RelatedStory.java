/*
 * Gson-mapped, serializable related story with its title, media, link, type, summary and two
 * kpm3id values.
 */
package it.milato.repubblica.it.android.models.detail;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RelatedStory implements Serializable {
    private static final long serialVersionUID = -1;

    @SerializedName("title")
    public String title;

    @SerializedName("media")
    public String media;

    @SerializedName("kpm3id")
    public String kpm3Id;

    /**
     * Points to a parent item's kpm3id, while kpm3Id identifies this story itself.
     */
    @SerializedName("father_kpm3id")
    public String fatherKpm3Id;

    @SerializedName("targetlink")
    public String targetLink;

    @SerializedName("type")
    public String type;

    @SerializedName("summary")
    public String summary;


}
