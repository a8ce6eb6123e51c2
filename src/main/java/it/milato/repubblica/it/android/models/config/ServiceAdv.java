/*
 * Holds one advertising slot read by Gson from a service's advs array: its type, position, URL and
 * article category, each left null when the JSON omits it.
 */
package it.milato.repubblica.it.android.models.config;

import com.google.gson.annotations.SerializedName;

import it.milato.repubblica.it.android.models.display.Homepage;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class ServiceAdv implements Serializable {

    private static final long serialVersionUID = 1L;

    @Nullable
    @SerializedName("adv_type")
    public String advType;

    @Nullable
    @SerializedName("adv_position")
    public Integer advPosition;

    @Nullable
    @SerializedName("adv_url")
    public String advUrl;

    @Nullable
    @SerializedName("adv_article_cat")
    public Homepage advArticleCategory;

}
