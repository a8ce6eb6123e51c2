package it.milato.repubblica.it.android.utilities.googlePrerolls;

import android.net.Uri;
import android.text.TextUtils;

import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.config.Container;

import java.util.Random;

import org.jetbrains.annotations.Nullable;

/**
 * Ad tag URL of the video pre-roll: the tag of the configuration (config "advPreRoll") with the
 * parameters the ad server reads added to it: a random correlator, the page URL, the description
 * URL and the custom targeting. Without a configured tag every step gives null, which means no ad.
 */
public class PrerollItem {

    @Nullable
    private final String mUrl;

    public PrerollItem() {
        Container container = RepubblicaApplication.getInstance().getContainer();
        mUrl = container != null ? container.config.advPreRoll : null;
    }

    /**
     * The tag with a random 9-digit "correlator", e.g. "...&correlator=482913067", so that each
     * request is a new ad request.
     */
    @Nullable
    public String getUrlWithRand9() {
        return addParameter(mUrl, "correlator", String.valueOf(100000000 + new Random().nextInt(900000000)));
    }

    @Nullable
    public static String addUrlInfo(@Nullable String url, String pageUrl) {
        return addParameter(url, "url", pageUrl);
    }

    @Nullable
    public static String addUrlDescriptionInfo(@Nullable String url, String descriptionUrl) {
        return addParameter(url, "description_url", descriptionUrl);
    }

    /**
     * Empty custom params leave the URL as it is.
     */
    @Nullable
    public static String addCustomParams(@Nullable String url, String customParams) {
        return TextUtils.isEmpty(customParams) ? url : addParameter(url, "cust_params", customParams);
    }

    /**
     * Targeting for the section the video is played from, e.g. "sezione=cronaca"; empty when the
     * section is not known.
     */
    public static String getCustomParams(@Nullable String sectionId) {
        return TextUtils.isEmpty(sectionId) ? "" : Functions.ADV_SECTION_PREFIX + sectionId;
    }

    @Nullable
    private static String addParameter(@Nullable String url, String name, String value) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + name + "=" + Uri.encode(value);
    }
}
