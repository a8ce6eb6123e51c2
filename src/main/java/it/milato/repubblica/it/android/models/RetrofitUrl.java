/*
 * Immutable pair of a base URL and a file name, made by splitting a URL at its last slash and
 * joined back by toUrl; equals and hashCode both use the two parts.
 */
package it.milato.repubblica.it.android.models;

import java.io.Serializable;
import java.net.URI;

import net.jcip.annotations.Immutable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Immutable
public class RetrofitUrl implements Serializable {
    private static final long serialVersionUID = 1;
    public static RetrofitUrl EMPTY = new RetrofitUrl("", "");
    @NotNull
    public final String baseUrl;
    @NotNull
    public final String filePath;

    public RetrofitUrl(@NotNull String baseUrl, @NotNull String filePath) {
        this.baseUrl = baseUrl;
        // All spaces become %20, so the stored file name holds no raw space.
        this.filePath = filePath.replace(" ", "%20");
    }

    public boolean equals(Object o) {
        boolean z = true;
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RetrofitUrl configUrl = (RetrofitUrl) o;
        if (!this.baseUrl.equals(configUrl.baseUrl)) {
            return false;
        }
        if (!this.filePath.equals(configUrl.filePath)) {
            z = false;
        }
        return z;
    }

    @Nullable
    public static RetrofitUrl parseFrom(@NotNull String pUrl) {
        String url = "";
        try {
            URI urlTemp = new URI(pUrl);
            // Keeps only scheme, host and path, so port, query and fragment are dropped; getPath
            // returns the decoded path, so an input %20 comes back as a space and is re-encoded
            // here.
            url = urlTemp.getScheme() + "://" + urlTemp.getHost() + urlTemp.getPath().replace(" ", "%20");
        } catch (Exception e) {
            e.printStackTrace();
        }
        int lastSlashIndex = url.lastIndexOf("/");
        return lastSlashIndex != -1 ? new RetrofitUrl(url.substring(0, lastSlashIndex), url.substring(lastSlashIndex + 1)) : null;
    }

    @NotNull
    public static String toUrl(RetrofitUrl url) {
        return url.baseUrl + "/" + url.filePath;
    }

    public int hashCode() {
        int result = 1;
        try {
            result = this.baseUrl.hashCode();
            result = (result * 127) + this.filePath.hashCode();
        } catch (Exception e) {
        }
        return result;
    }
}
