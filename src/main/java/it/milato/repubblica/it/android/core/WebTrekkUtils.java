/*
 * Builds the dot-separated page and action names and the parameter maps sent to Webtrekk tracking,
 * and forwards actions through trackAction. Most names start with getBasePrefix, then a category
 * segment (content, custom, play or click), the Source string, and the section, then
 * event-specific segments. Free-text segments go through replaceDotSpace, so spaces and dots
 * inside them cannot add extra segments. The class also extracts article ids from URLs, builds the
 * visit-origin query suffix for web view URLs, and fills the ck7, ck10 and ck13 parameter maps.
 */
package it.milato.repubblica.it.android.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.webtrekk.android.tracking.Webtrekk;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.profile.UserProfile;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WebTrekkUtils {

    public static final String MENU_PREFIX = "REPUBBLICA_MENU_";

    public static String getMenuSenderCode(String menuCK8) {
        // Prefix and value are lowercased together, so "Home" gives "repubblica_menu_home". A null
        // value becomes "repubblica_menu_null" through string concatenation.
        return (MENU_PREFIX + menuCK8).toLowerCase();
    }

    public static String getSectionCode(String section) {

        // Null and empty sections become "", so the suffix builders below then return just the
        // suffix, such as "_DIRETTE".
        if (TextUtils.isEmpty(section)) {
            return "";
        } else {
            return section;
        }
    }

    public static String getSectionCode(Service service) {

        // Unlike the String overload, a null service yields null rather than "".
        if (service == null) {
            return null;
        }
        else {
            return service.getTrackingId();
        }
    }

    /** Method to return the overflow tracking name for a given section. */
    public static String getOverflowSectionCode(String section) {
        return getSectionCode(section);
    }

    public static final String DIRETTE_SUFFIX = "_DIRETTE";
    public static final String CLASSIFICA_SUFFIX = "_CLASSIFICA";

    public static String getDiretteSectionCode(String section) {
        // The section is kept as given, case and dots included, so "Sport" gives "Sport_DIRETTE".
        return getSectionCode(section) + DIRETTE_SUFFIX;
    }

    public static String getClassificaSectionCode(String section) {
        return getSectionCode(section) + CLASSIFICA_SUFFIX;
    }


    public static final String MENU_SENDER_ID = "repubblica_pagine";
    public static final String ANALYTICS_SENDER = "analytics_sender";
    public static final String ANALYTICS_SECTION = "analytics_section";
    public static final String ANALYTICS_GENERIC = "analytics_generic";

    public static final String ULTIMORA_SUFFIX = "_ULTIMORA";
    public static final String FROM_PUSH_CK7 = "push";
    public static final String OVERFLOW_SUFFIX = "_TUTTI_GLI_ARTICOLI";


    public static String getUltimoraSectionCode(String section) {
        return getSectionCode(section) + ULTIMORA_SUFFIX;
    }


    public static void trackAction(Context context, String actionId, Map<String, String> params){
        String page = getBasePrefix(context);

        String finalParams = "";
        // The joined key=value string only feeds the log line; Webtrekk receives the map
        // unchanged, and params must not be null.
        for(String key : params.keySet()){
            finalParams += key + "=" + params.get(key) + " ";
        }
        Log.e("WEBTREKKx", "page: " + page + " action: " + actionId + " params: " + finalParams + ", CK7: " + (params.containsKey("ck7") ? params.get("ck7") : "NULL"));
        Webtrekk.trackAction(page, actionId, params);
    }


    public static String getStartApplication(Context context){
        String res = getBasePrefix(context);
        // Always uses the DIGITALE source. With version name "5.1.2" the result is
        // "app.Repubblica.5_1_2.content.digitale.{device}.{os}.start", where device and os come
        // from getDeviceName and getAndroidVersion.
        res += ".content." + Source.DIGITALE.srcString + "." + getDeviceName() + "." + getAndroidVersion() + ".start";

        return res;
    }

    public static String getResumeApplication(Context context){
        String res = getBasePrefix(context);
        // Same shape as the start name, ending in resume instead.
        res += ".content." + Source.DIGITALE.srcString + "." + getDeviceName() + "." + getAndroidVersion() + ".resume";

        return res;
    }

    public static String getAperturaSezione(Context context, Source source, String section) {
        String res = getBaseContentSectionPrefix(context, source, section);
        // Example: DIGITALE with section "Cronaca Locale" gives
        // "{base}.content.digitale.cronaca_locale.list.open".
        res += ".list.open";

        return res;
    }


    public static String getAperturaRubrica(Context context, Source source, String section, String subsection) {
        String res = getBaseContentSectionPrefix(context, source, section);
        res += "." + replaceDotSpace(subsection) + ".list.open";

        return res;
    }

    public static String getAperturaDettaglio(Context context, Source source, @NotNull String section, @NotNull String id) {
        String res = getBaseContentSectionPrefix(context, source, section);
        // Example: id "A.B 1" becomes the segment "a_b_1", giving
        // "{base}.content.{source}.{section}.article.a_b_1.open".
        res += ".article." + replaceDotSpace(id) + ".open";

        return res;
    }

    public static String getAperturaDettaglioRubrica(Context context, Source source, String section, String subsection, String id) {
        String res = getBaseContentSectionPrefix(context, source, section);
        res += "." + replaceDotSpace(subsection) + ".article." + replaceDotSpace(id) + ".open";

        return res;
    }

    public static String getAperturaDettaglioDiretta(Context context, Source source, String section, String id) {
        String res = getBaseContentSectionPrefix(context, source, section);
        res += ".diretta." + replaceDotSpace(id) + ".open";

        return res;
    }

    public static String getAperturaDettaglioDirettaSport(Context context, Source source, String section, String id) {
        String res = getBaseContentSectionPrefix(context, source, section);
        res += ".direttasport." + replaceDotSpace(id) + ".open";

        return res;
    }

    public static String getAperturaDettaglioFotogalleria(Context context, Source source, String section, String id) {
        String res = getBaseContentSectionPrefix(context, source, section);
        // Opening a gallery is reported as picture 0, the same shape getSlideFotogalleria uses for
        // later slides.
        res += ".foto." + replaceDotSpace(id) + ".0.open";

        return res;
    }

    public static String getSlideFotogalleria(Context context, Source source, String section, String id, int pictureIndex) {
        String res = getBaseContentSectionPrefix(context, source, section);
        // Index 3 with id "x" appends ".foto.x.3.open"; the index is not range-checked.
        res += ".foto." + replaceDotSpace(id) + ".". concat(String.valueOf(pictureIndex)) + ".open";

        return res;
    }

    public static String getAperturaDettaglioVignetta(Context context, Source source, String section, String id) {
        String res = getBaseContentSectionPrefix(context, source, section);
        res += ".vignetta." + replaceDotSpace(id) + ".open";

        return res;
    }

    public static String getAperturaDettaglioVideo(Context context, Source source, String section, String id) {
        String res = getBaseContentSectionPrefix(context, source, section);
        res += ".video." + replaceDotSpace(id) + ".open";

        return res;
    }


    public static String getAperturaTabella(Context context, Source source, String section, String type) {
        String res = getBaseContentSectionPrefix(context, source, section);
        res += "." + replaceDotSpace(type) + ".open";

        return res;
    }

    public static String getAperturaSegnoZodiacale(Context context, Source source, String segno) {
        String res = getBaseContentSectionPrefix(context, source, "oroscopo");
        // The section is fixed to "oroscopo", and segno is appended as given without
        // replaceDotSpace, so its case and any dots or spaces are kept.
        res += ".segno." + segno + ".open";

        return res;
    }

    private static String getBaseContentSectionPrefix(Context context, Source source, @NotNull String section) {
        String res = getBasePrefix(context);
        // Section text is normalised, so "Prima Pagina" becomes "prima_pagina". A null or empty
        // section leaves an empty final segment, so the prefix ends in a dot.
        res += ".content." + source.srcString + "." + replaceDotSpace(section);

        return res;
    }


    public static String getSalvataggioArticolo(Context context, Source source, String section, String id) {
        String res = getBaseCustomSectionPrefix(context, source, section);
        res += ".article." + replaceDotSpace(id) + ".save";

        return res;
    }


    public static String getSalvataggioDettaglioRubrica(Context context, Source source, String section, String subsection, String id) {
        String res = getBaseCustomSectionPrefix(context, source, section);
        res += "." + replaceDotSpace(subsection) + ".article." + replaceDotSpace(id) + ".save";

        return res;
    }

    public static String getSalvataggioDettaglioDiretta(Context context, Source source, String section, String id) {
        String res = getBaseCustomSectionPrefix(context, source, section);
        res += ".diretta." + replaceDotSpace(id) + ".save";

        return res;
    }

    private static String getBaseCustomSectionPrefix(Context context, Source source, String section) {
        String res = getBasePrefix(context);
        // Save events follow the content layout but use the custom category.
        res += ".custom." + source.srcString + "." + replaceDotSpace(section);

        return res;
    }


    public static String getCaricamentoVideo(Context context, Source source, String section, String id) {
        String res = getBasePlaySectionPrefix(context, source, section);
        res += ".video." + replaceDotSpace(id) + ".load";

        return res;
    }

    public static String getPrerollVideo(Context context, Source source, String section, String id) {
        String res = getBasePlaySectionPrefix(context, source, section);
        res += ".video." + replaceDotSpace(id) + ".preroll";

        return res;
    }

    public static String getPartenzaVideo(Context context, Source source, String section, String id) {
        String res = getBasePlaySectionPrefix(context, source, section);
        res += ".video." + replaceDotSpace(id) + ".init";

        return res;
    }

    public static String getTermineVideo(Context context, Source source, String section, String id) {
        String res = getBasePlaySectionPrefix(context, source, section);
        res += ".video." + replaceDotSpace(id) + ".end";

        return res;
    }

    private static String getBasePlaySectionPrefix(Context context, Source source, String section) {
        String res = getBasePrefix(context);
        // Video playback events use the play category; load, preroll, init and end differ only in
        // the final segment.
        res += ".play." + source.srcString + "." + replaceDotSpace(section);

        return res;
    }


    public static String getWebViewsTrackUrl(Context context, String url, String entrypoint) {
        /*
        ?_wt_visit_from=webapp.{host}.{app_version}.android.{device}.{os_version}.{entrypoint}
        ('&' instead of '?' when the url already has a query)
        */

        String res = "";
        PackageInfo pInfo = null;
        try {
            // A lookup failure is logged and leaves pInfo null, so the version segment is then
            // empty.
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Package Manager error.", e.getMessage());
        }

        String versionApp = "";
        // Here the version keeps its dots, unlike getBasePrefix, which turns them into
        // underscores.
        if (!(pInfo == null || TextUtils.isEmpty(pInfo.versionName))) {
            versionApp = pInfo.versionName;
        }

        URI urlTemp = null;
        try {
            // An unparsable URL is logged and makes the method return "", so nothing is added to
            // the URL.
            urlTemp = new URI(url);
        } catch (URISyntaxException e) {
            Log.e("Package Manager error.", e.getMessage());
        }

        if (urlTemp != null) {
            if (url.contains("?")) {
                res = "&_wt_visit_from=webapp." +urlTemp.getHost() + "." + versionApp + ".android." + getDeviceName() + "." + getAndroidVersion() + "." + replaceDotSpace(entrypoint);
            }
            else {
                res = "?_wt_visit_from=webapp." +urlTemp.getHost() + "." + versionApp + ".android." + getDeviceName() + "." + getAndroidVersion() + "." + replaceDotSpace(entrypoint);
            }
        }

        return res;
    }


    public static String getSearch(Context context, Source source, String section) {
        String res = getBaseContentSectionPrefix(context, source, section);
        res += ".open";

        return res;
    }


    public enum Source {
        DIGITALE("digitale"),
        CARTACEO("cartaceo");

        /**
         * Text placed right after the category in every event name built from a Source.
         */
        String srcString;

        Source(String src) {
            srcString = src;
        }
    }

    ///////////////////////////////////////////////////////
    //GESTIONE DELLE WEB ACTION CLICK
    ///////////////////////////////////////////////////////
    public static String login(Context context) {
        // SSO click names skip the source and section segments.
        return getBasePrefix(context) + ".click.sso.login";
    }

    public static String logout(Context context) {
        return getBasePrefix(context) + ".click.sso.logout";
    }

    public static String signIn(Context context) {
        return getBasePrefix(context) + ".click.sso.sign";
    }
    public static String getAperturaSezioneWeb(Context context, Source source, String section) {
        String res = getBaseClickSectionPrefix(context, source, section);
        res += ".list.open";
        return res;
    }
    public static String getAperturaDettaglioWeb(Context context, Source source, @NotNull String id) {
        // The section is fixed to "web", and the id follows it directly with no article segment.
        String res = getBaseClickSectionPrefix(context, source, "web");
        res += "." + replaceDotSpace(id) + ".open";
        return res;
    }
    public static String getGenericWeb(Context context) {
        return getBasePrefix(context) + ".web.open";
    }
    private static String getBaseClickSectionPrefix(Context context, Source source, @NotNull String section) {
        String res = getBasePrefix(context);
        res += ".click." + source.srcString + "." + replaceDotSpace(section);
        return res;
    }
    public static Map<String,String> getEmptyParameters() {
        Map<String, String> parameters = new HashMap<String, String>();
        return parameters;
    }
    public static Map<String,String> getParametersWitnCK7FromDeepLinking() {
        Map<String, String> parameters = new HashMap<String, String>();
        // Deep-link entries carry a fixed ck7 value instead of one supplied by the caller.
        parameters.put("ck7", "google-index");
        return parameters;
    }
    public static Map<String,String> getParametersWitnCK7FromPush() {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("ck7", FROM_PUSH_CK7);
        return parameters;
    }
    public static Map<String,String> getParameterWithCK10AsLoggedAndCK13(@NotNull Context context, @Nullable() String ck7, @Nullable() String ck13 ){
        Map<String,String> parameters = getParametersWitnCK10AsLogged(context, ck7);
        // ck13 is stored even when null; HashMap accepts null values, so the key is always
        // present.
        parameters.put("ck13", ck13);

        return parameters;
    }

    public static Map<String,String> getParametersWitnCK10AsLogged(@NotNull Context context, @Nullable() String ck7) {
        Map<String, String> parameters = new HashMap<String, String>();
        String ck10;
        // ck10 is "nonloggato" when there is no profile or its profile field is null. Otherwise it
        // is "loggato_abbonato" or "loggato_nonabbonato", depending on authorization.
        UserProfile userProfile = RepubblicaApplication.getInstance().getUserProfile();
        if(userProfile != null){
            if(userProfile.profile != null){
                ck10 = "loggato";
                if(userProfile.authorization){
                    ck10 += "_abbonato";
                }
                else {
                    ck10 += "_nonabbonato";
                }
            }
            else{
                ck10 = "nonloggato";
            }
        }
        else{
            ck10 = "nonloggato";
        }
        parameters.put("ck10", ck10);

        if(!TextUtils.isEmpty(ck7)) {
            // Normalised like replaceDotSpace, so "Prima Pagina.Home" becomes "prima_pagina_home";
            // a null or empty ck7 is left out of the map.
            parameters.put("ck7", ck7.replaceAll(" ","_").replaceAll("\\.","_").toLowerCase());
        }
        return parameters;
    }

    @NotNull
    public static String getArticleId(@NotNull String urlRep){
        String idArticle = "";
        /*
         The id is taken from the first match of:
         (1) "-{id}/" at the end of the article slug,
         (2) "/{id}/{number}" at the end of the url,
         (3) "{id}-" otherwise.
        */
        String pattern = "-(\\d+)/|/(\\d+)/\\d+$|(\\d+)-";
        // find returns the leftmost position where any branch matches, not the first branch in
        // order. "/news/titolo-12345/" gives "12345", and "/video/12345/2" gives "12345" through
        // the second branch. "/12-titolo-345/" gives "12", because "12-" starts earlier.
        Pattern pPattern = Pattern.compile(pattern);
        Matcher mMatch = pPattern.matcher(urlRep);
        // Only the first match is used; with no match the result stays "", never null.
        if(mMatch.find()){
            String groupOne = mMatch.group(1);
            String groupTwo = mMatch.group(2);
            String groupThree = mMatch.group(3);
            // Only the group of the branch that matched is non-null; TextUtils.isEmpty treats the
            // others, which are null, as empty.
            if(!TextUtils.isEmpty(groupOne)){
                idArticle = groupOne;
            }
            else if(!TextUtils.isEmpty(groupTwo)) {
                idArticle = groupTwo;
            }
            else if(!TextUtils.isEmpty(groupThree)) {
                idArticle = groupThree;
            }
        }
        return idArticle;
    }


    public static String getBasePrefix(Context context) {

        String res = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionApp = "";
            if (!TextUtils.isEmpty(pInfo.versionName)) {
                // Example: version name "5.1.2" gives "app.Repubblica.5_1_2"; an empty version
                // name gives "app.Repubblica." with a trailing dot.
                versionApp = pInfo.versionName.replace(".","_");
            }
            res = "app.Repubblica." + versionApp;
        } catch (PackageManager.NameNotFoundException nnfe) {
            // On lookup failure the prefix is "", so the names built from it start directly with
            // their category segment's dot.
            Log.e("getBasePrefix" + nnfe.getMessage());
        }

        return res;
    }

    private static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String res = "";
        // startsWith is case-sensitive. Manufacturer "Acme" with model "Acme X1" yields "acme_x1",
        // but model "ACME X1" yields "acme_acme_x1".
        if (model.startsWith(manufacturer)) {
            res = model;
        } else {
            res = manufacturer + " " + model;
        }

        // Spaces and dots become underscores and letters are lowercased, so the name fits in one
        // dot-separated segment.
        return res.replaceAll(" ", "_").replaceAll("\\.", "_").toLowerCase();
    }

    private static String getAndroidVersion() {
        // Release "8.1.0" becomes "8_1_0".
        return Build.VERSION.RELEASE.replaceAll(" ", "_").replaceAll("\\.", "_").toLowerCase();
    }

    private static String replaceDotSpace(@Nullable String input) {

        String res = "";
        // Null and empty input both give "".
        if (TextUtils.isEmpty(input)) {
            res = "";
        } else {
            // Only spaces and dots are replaced; slashes, hyphens and other characters pass
            // through before lowercasing.
            res = input.replaceAll(" ", "_").replaceAll("\\.", "_");
            res = res.toLowerCase();
        }

        return res;
    }
}
