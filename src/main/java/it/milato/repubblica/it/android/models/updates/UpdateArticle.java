/*
 * Serializable holder for the optional article form of an update: title, body, icon, content URL,
 * a content type, and the enabled flag that Update.convertToArticle reads.
 */
package it.milato.repubblica.it.android.models.updates;

import java.io.Serializable;

public class UpdateArticle implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    private boolean enabled;

    private String body;

    private String iconURL;

    private String contentUrl;

    private ContentType contentType;

    public String getBody() {
        return body;
    }

    public String getIconURL() {
        return iconURL;
    }

    public String getTitle() {
        return title;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public ContentType getContentType() {
        return contentType;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Boolean isEnabled() {
        return enabled;
    }

    public static enum ContentType {
        webview,
        article;
    }
}
