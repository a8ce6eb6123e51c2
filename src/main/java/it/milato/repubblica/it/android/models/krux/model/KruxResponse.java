/*
 * Holds the section returned by the Krux mapping service and derives a tracking-path form of it.
 */
package it.milato.repubblica.it.android.models.krux.model;

import android.text.TextUtils;

import it.milato.repubblica.it.android.core.KruxUtils;

import java.io.Serializable;

public class KruxResponse implements Serializable {
    private String section;

    private KruxUtils.Scope scope;

    public String getSectionRawPath() {
        return section;
    }

    public String getSectionForSource() {
        return TextUtils.isEmpty(section) ? "" : getSectionTrackingPath();
    }

    /**
     * Strips one leading and one trailing slash, then turns spaces into dashes and the remaining
     * slashes into underscores. For example, "/sport/calcio serie a/" becomes
     * "sport_calcio-serie-a", and a null or empty section gives "".
     */
    public String getSectionTrackingPath() {
        String tmpSection = getSectionFirstNormalization();
        // eventuale slash finale
        if (tmpSection.endsWith("/")) {
            tmpSection = tmpSection.substring(0, tmpSection.length() - 1);
        }
        // replace degli spazi e degli slash
        tmpSection = tmpSection.replace(" ", "-").replace("/", "_");
        return tmpSection;
    }

    private String getSectionFirstNormalization() {
        String tmpSection = TextUtils.isEmpty(section) ? "" : new String(section);
        if (tmpSection.startsWith("/")) {
            tmpSection = tmpSection.substring(1);
        }
        return tmpSection;
    }
}
