/*
 * Holds a search pattern, a replacement and a stop flag that Gson reads from capitalised JSON
 * keys, exposed only through getters; stopFlag is a Boolean and stays null when its key is
 * missing.
 */
package it.milato.repubblica.it.android.models.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SlugToAnswer implements Serializable {

    @SerializedName("SearchPattern")
    private String searchPattern;

    @SerializedName("Replacement")
    private String replacement;

    @SerializedName("StopFlag")
    private Boolean stopFlag;

    public String getReplacement() {
        return replacement;
    }

    public String getSearchPattern() {
        return searchPattern;
    }

    public Boolean getStopFlag() {
        return stopFlag;
    }

}
