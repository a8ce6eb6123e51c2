/*
 * One thumbnail of a recommended item; only its image URL is read.
 */
package it.milato.repubblica.it.android.models.taboola.model;

import java.io.Serializable;

public class TaboolaThumbnail implements Serializable {
    private String url;
    private String width;
    private String height;


    public String getUrl() {
        return url;
    }
}
