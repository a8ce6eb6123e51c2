/*
 * One recommended item as deserialized from the service response. Its getters turn raw string
 * fields into app types and pull the target URL and session token out of the item URL's query
 * string.
 */
package it.milato.repubblica.it.android.models.taboola.model;

import android.text.TextUtils;

import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.models.display.RelatedType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class TaboolaArticle implements Serializable {
    private String id;
    private String name;
    private String created;
    private String url;
    private String type;
    private String view;
    private String branding;
    private String duration;
    private String origin;
    private ArrayList<TaboolaThumbnail> thumbnail;
    private static final String TYPE_ARTICLE = "text";
    private static final String TYPE_VIDEO = "video";

    public enum OriginType {
        ORGANIC, SPONSORED;
    }

    /**
     * Only "text" and "video" map to a related type; any other or empty value gives null.
     */
    public RelatedType getType() {
        RelatedType relatedType = null;
        if (!TextUtils.isEmpty(type)) {
            if (type.equals(TYPE_ARTICLE)) {
                relatedType = RelatedType.article;
            } else if (type.equals(TYPE_VIDEO)) {
                relatedType = RelatedType.video;
            }
        }
        return relatedType;
    }

    public String getName() {
        return name;
    }

    public String getCreated() {
        return created;
    }

    public String getDuration() {
        return duration;
    }

    public String getView() {
        return view;
    }

    public String getId() {
        return id;
    }


    /**
     * Upper-cases the stored value, so "organic" gives ORGANIC; a value outside the enum throws
     * IllegalArgumentException, and a null origin throws NullPointerException.
     */
    public OriginType getOrigin() {
        return OriginType.valueOf(origin.toUpperCase());
    }

    /**
     * Reads the response.session query parameter of the item URL; null when the URL is empty or
     * lacks it.
     */
    public String getSessionTocken() {
        String sessionTocken = null;
        if (!TextUtils.isEmpty(url)) {
            Map<String, String> parameters = Functions.getUrlParameters(url);
            sessionTocken = parameters.get("response.session");
        }
        return sessionTocken;
    }



    /**
     * Returns the url query parameter of the item URL, e.g. ...?url=X&response.session=S gives X;
     * null when the URL is empty.
     */
    public String getContentUrl() {
        String url = null;
        if (!TextUtils.isEmpty(this.url)) {
            Map<String, String> parameters = Functions.getUrlParameters(this.url);
            url = parameters.get("url");
        }
        return url;
    }

    public String getUrl() {
        return url;
    }

    public String getBranding() {
        return branding;
    }


    public ArrayList<TaboolaThumbnail> getThumbnail() {
        return thumbnail;
    }
}
