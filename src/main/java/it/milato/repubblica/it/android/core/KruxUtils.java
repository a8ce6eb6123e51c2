/*
 * Builds the page-attribute and user-attribute Bundles for Krux page-view tracking and passes them
 * to KruxEventAggregator.trackPageView. The track* helpers pick a page type and a path.
 * trackDetail and trackEvent fill the page Bundle through composeBasePageAttributes, and
 * trackDetail also calls composeArticlePageAttributes. trackAction then merges in
 * getUserAttributes and sends both Bundles. Login and profile data come from the
 * RepubblicaApplication singleton, so nothing is sent while it has no user profile.
 * trackSectionOpenTask either tracks a section at once or first resolves its referrer URL
 * asynchronously through KruxManager.
 */
package it.milato.repubblica.it.android.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.krux.androidsdk.aggregator.KruxEventAggregator;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.detail.Detail;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.krux.KruxManager;
import it.milato.repubblica.it.android.models.krux.model.KruxResponse;
import it.milato.repubblica.it.android.models.profile.UserProfile;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class KruxUtils {

    public static final String BASE = "repubblica.it";

    /**
     * Decides which attribute key receives the section path: APPSPECIFIC writes app_tree only,
     * while WEBCOMPATIBLE writes wt_map_tree plus one numbered key per path segment.
     */
    public enum Scope {
        WEBCOMPATIBLE("digitale"), APPSPECIFIC("cartaceo");

        String srcString;

        Scope(String src) {
            srcString = src;
        }
    }

    /**
     * These string values are the attribute names written into the Bundles that go to Krux.
     */
    private static final String KruxKeyIsLoggedIn = "loggedin";
    private static final String KruxKeyIsPremiumUser = "app_premium_user";
    private static final String KruxKeyIsPremiumDevice = "app_premium_device";
    private static final String KruxKeyUser = "wt_logged_user";
    private static final String KruxKeyService = "wt_logged_service";
    private static final String KruxKeyAppSectionPath = "app_tree";
    private static final String KruxKeySectionPath = "wt_map_tree";
    private static final String KruxKeyAppOpenType = "app_open";
    private static final String KruxKeyPageType = "pagetype";
    private static final String KruxHashedId = "hashed_id";

    private static final String KruxKeyKeywords = "keywords";
    private static final String KruxKeyPublicationDay = "day";
    private static final String KruxKeyPublicationMonth = "month";
    private static final String KruxKeyPublicationYear = "year";

    /**
     * Page-type values, passed as the category argument and stored under the pagetype key.
     */
    public static final String PageTypeHomePage = "homepage_sezione";
    public static final String PageTypeHomePageLista = "homepage_sezione_lista";
    public static final String PageTypeHome = "homepage";

    public static final String PageDettaglioArticolo = "dettaglio_articolo";
    public static final String PageDettaglioArticoloPremium = "dettaglio_articolo_carta";
    public static final String PageDettaglioFotogallery = "dettaglio_foto_index";
    public static final String PageDettaglioFoto = "dettaglio_foto";
    public static final String PageDettaglioVideo = "dettaglio_video";
    public static final String PageDettaglioArticoloBreve = "dettaglio_articolo_breve";
    public static final String PageDettaglioAltro = "dettaglio_altro";
    public static final String PageDettaglioDiretta = "dettaglio_diretta";
    public static final String PageDettaglioTabelle = "dettaglio_tabelle";

    public static final String PageListaRicerca = "lista_ricerca";
    public static final String PageListaTag = "lista_tag";

    /**
     * Values for the app_open key; trackAppOpen and trackAppResume pick the push or non-push
     * variant.
     */
    public static final String appResume = "resume_app";
    public static final String appResumeFromPush = "push_resume_app";
    public static final String appOpen = "open_app";
    public static final String appOpenFormPush = "push_open_app";

    /**
     * When a call is premium, this replaces the service value; trackAction moves it into the user
     * attributes.
     */
    public static final String PREMIUM = "premium";

    /**
     * Returns null when the application has no UserProfile, and trackAction treats that as "do not
     * track". Otherwise loggedin is YES only when the profile has an inner profile object, and the
     * premium flags are sent as YES/NO strings.
     */
    public static Bundle getUserAttributes() {
        String hash = RepubblicaApplication.getIdfa();
        String hashedId = "";
        // The hash is only computed for a non-empty advertising id; otherwise hashedId stays empty
        // and hashed_id is left out below.
        if(!TextUtils.isEmpty(hash)) hashedId = RepubblicaApplication.getHash(hash);
        UserProfile prof = RepubblicaApplication.getInstance().getUserProfile();
        if (prof == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString(KruxKeyIsLoggedIn, stringFromBoolean(prof.profile != null));
        bundle.putString(KruxKeyIsPremiumUser, stringFromBoolean(prof.authorization));
        // The premium-device flag is always sent as NO.
        bundle.putString(KruxKeyIsPremiumDevice, stringFromBoolean(false));
        bundle.putString(KruxKeyService, BASE);
        if (prof.profile != null) {
            // wt_logged_user is only present for a logged-in profile; anonymous users send no user
            // id.
            bundle.putString(KruxKeyUser, prof.profile.hash_id);
        }
        if(!TextUtils.isEmpty(hashedId)){
            bundle.putString(KruxHashedId,hashedId);
        }
        return bundle;
    }

    /**
     * Returns an empty name when no container is loaded, and falls back to "Repubblica" when the
     * Krux config has no app name.
     */
    public static String getAppName() {

        if (RepubblicaApplication.getInstance().getContainer() == null) {
            return "";
        } else if (TextUtils.isEmpty(RepubblicaApplication.getInstance().getContainer().KruxConfig.getKruxAppName()))
            return "Repubblica";
        else
            return RepubblicaApplication.getInstance().getContainer().KruxConfig.getKruxAppName();
    }

    /**
     * A null article sends no keywords and no date, because composeArticlePageAttributes skips
     * empty values.
     */
    public static final void trackDetailArticle(Detail article, String sampUrl) {
        KruxUtils.trackDetail(KruxUtils.Scope.WEBCOMPATIBLE, sampUrl, KruxUtils.PageDettaglioArticolo,
                article != null ? article.tags : "",
                article != null ? article.updated : null);
    }

    public static final void trackDetailFotogallery(Detail article, String sampUrl) {
        KruxUtils.trackDetail(KruxUtils.Scope.WEBCOMPATIBLE, sampUrl, KruxUtils.PageDettaglioFotogallery,
                article != null ? article.tags : "",
                article != null ? article.updated : null);
    }

    public static final void trackDetailFoto(Detail article, String sampUrl) {
        KruxUtils.trackDetail(KruxUtils.Scope.WEBCOMPATIBLE, sampUrl, KruxUtils.PageDettaglioFoto,
                article != null ? article.tags : "",
                article != null ? article.updated : null);
    }

    /**
     * article must not be null. When it has no ISO date, the current time is used;
     * DateTime.toString includes milliseconds, so the first parser in composeArticlePageAttributes
     * rejects it and the second one reads it.
     */
    public static final void trackUltimoraArticle(Article article, String sampUrl) {
        KruxUtils.trackShortArticle(article, TextUtils.isEmpty(article.pubDateIso) ? new DateTime().
                toString() : article.pubDateIso, sampUrl);
    }

    /**
     * Videos send no keywords; the date falls back to now in the same way as for short articles.
     */
    public static final void trackDetailVideo(Article article, String sampUrl) {
        String dateString = TextUtils.isEmpty(article.pubDateIso) ? new DateTime().toString() : article.pubDateIso;
        KruxUtils.trackDetail(KruxUtils.Scope.WEBCOMPATIBLE, sampUrl, KruxUtils.PageDettaglioVideo,
                "", dateString);
    }

    public static final void trackDetailOroscopo(String sampUrl) {
        String dateString = new DateTime().toString();
        KruxUtils.trackDetail(KruxUtils.Scope.WEBCOMPATIBLE, sampUrl, KruxUtils.PageDettaglioAltro,
                "", dateString);
    }

    /**
     * Sends no keywords; dateString is passed through unchanged to be parsed later.
     */
    public static final void trackShortArticle(Article article, String dateString, String kruxUrl){
            KruxUtils.trackDetail(KruxUtils.Scope.WEBCOMPATIBLE, kruxUrl, KruxUtils.PageDettaglioArticoloBreve,
                "", dateString);
    }

    /**
     * article must not be null. A premium call picks the print page type and also sets the service
     * to premium.
     */
    public static final void trackDetailArticle(Scope scope, Detail article, String sampUrl, boolean premium) {
        trackDetail(scope, sampUrl, premium ? KruxUtils.PageDettaglioArticoloPremium : KruxUtils.PageDettaglioArticolo,
                article.tags, article.updated, premium);
    }

    public static void trackDetail(Scope scope, String urlPath, String
            category, String keywords, String datePubblication) {
        trackDetail(scope, urlPath, category, keywords, datePubblication, false);
    }

    public static void trackDetail(Scope scope, String urlPath, String category, String
            keywords, String datePubblication, boolean isPremium) {
        // A null or empty path sends nothing; composeBasePageAttributes would fail on a null path.
        if (!TextUtils.isEmpty(urlPath)) {
            Bundle pageAttributes = composeBasePageAttributes(null, scope, urlPath, category);
            pageAttributes = composeArticlePageAttributes(pageAttributes, keywords, datePubblication);
            // Put on the page Bundle only as a carrier; trackAction moves it into the user
            // attributes before sending.
            if (isPremium)
                pageAttributes.putString(KruxKeyService, PREMIUM);
            trackAction(pageAttributes);
        }
    }

    public static void trackEvent(Scope scope, String urlPath, String category) {
        trackEvent(scope, urlPath, category, false);
    }

    /**
     * Same as trackDetail but without keywords or publication date, for list and section views.
     */
    public static void trackEvent(Scope scope, String urlPath, String category, boolean isPremium) {
        if (!TextUtils.isEmpty(urlPath)) {
            Bundle pageAttributes = composeBasePageAttributes(null, scope, urlPath, category);
            if (isPremium)
                pageAttributes.putString(KruxKeyService, PREMIUM);
            trackAction(pageAttributes);
        }
    }

    /**
     * Reuses the given Bundle or creates one. Keywords are added only when non-empty. The date is
     * tried first as ISO without milliseconds, then as ISO with milliseconds. Day and month are
     * stored as unpadded numbers, for example "5" rather than "05". If both parsers fail, no date
     * keys are written.
     */
    public static Bundle composeArticlePageAttributes(Bundle pageAttributes, String key, String datePubblication) {
        if (pageAttributes == null) {
            pageAttributes = new Bundle();
        }
        if (!TextUtils.isEmpty(key)) {
            pageAttributes.putString(KruxKeyKeywords, key);
        }
        if (!TextUtils.isEmpty(datePubblication)) {
            try {
                DateTimeFormatter fmt = ISODateTimeFormat.dateTimeNoMillis();
                DateTime dateTime = fmt.parseDateTime(datePubblication);
                pageAttributes.putString(KruxKeyPublicationDay, "" + dateTime.getDayOfMonth());
                pageAttributes.putString(KruxKeyPublicationMonth, "" + dateTime.getMonthOfYear());
                pageAttributes.putString(KruxKeyPublicationYear, "" + dateTime.getYear());
            } catch (Exception pe) {
                try {
                    DateTimeFormatter fmt = ISODateTimeFormat.dateTime();
                    DateTime dateTime = fmt.parseDateTime(datePubblication);
                    pageAttributes.putString(KruxKeyPublicationDay, "" + dateTime.getDayOfMonth());
                    pageAttributes.putString(KruxKeyPublicationMonth, "" + dateTime.getMonthOfYear());
                    pageAttributes.putString(KruxKeyPublicationYear, "" + dateTime.getYear());
                } catch (Exception pe2) {
                    // Logs the message from the first parser's failure, not the second.
                    Log.e("EXC",pe.getMessage());
                }
            }
        }
        return pageAttributes;
    }

    /**
     * urlPath must not be null. For WEBCOMPATIBLE, "/cronaca/roma" becomes
     * wt_map_tree="cronaca/roma", wt_map_tree1="cronaca" and wt_map_tree2="roma".
     */
    public static Bundle composeBasePageAttributes(Bundle pageAttributes, Scope scope,
                                                    String urlPath, String category) {
        if (pageAttributes == null)
            pageAttributes = new Bundle();

        // Only one leading slash is stripped; a second one would give an empty first segment.
        String path = urlPath.startsWith("/") ? urlPath.substring(1) : urlPath;
        pageAttributes.putString(scope.equals(Scope.APPSPECIFIC) ? KruxKeyAppSectionPath : KruxKeySectionPath, path);
        pageAttributes.putString(KruxKeyPageType, category);
        if (scope.equals(Scope.WEBCOMPATIBLE)) {
            // String.split drops trailing empty strings, so a trailing slash adds no extra
            // numbered key.
            String[] tokens = path.split("/");
            for (int i = 0; i < tokens.length; i++) {
                pageAttributes.putString(KruxKeySectionPath + (i + 1), tokens[i]);
            }
        }
        return pageAttributes;
    }

    /**
     * null counts as NO, so a missing flag is reported the same as false.
     */
    public static String stringFromBoolean(Boolean value) {
        return value == null ? "NO" : value.booleanValue() ? "YES" : "NO";
    }

    /**
     * App-open events carry only the app_open key, with no path or page type. Returns false when
     * no user profile exists.
     */
    public static boolean trackAppOpen(boolean isFromPush) {
        Bundle pageAttributes = new Bundle();
        pageAttributes.putString(KruxKeyAppOpenType, isFromPush ? appOpenFormPush : appOpen);
        return trackAction(pageAttributes);
    }

    public static boolean trackAppResume(boolean isFromPush) {
        Bundle pageAttributes = new Bundle();
        pageAttributes.putString(KruxKeyAppOpenType, isFromPush ? appResumeFromPush : appResume);
        return trackAction(pageAttributes);
    }

    /**
     * Returns true only when user attributes exist and the event was handed to the aggregator. The
     * caller's page Bundle is changed, because the service key is removed from it.
     */
    public static boolean trackAction(Bundle pageAttributes) {
        boolean isOk = false;
        Bundle userAttributes = KruxUtils.getUserAttributes();
        if (userAttributes != null) {
            if (pageAttributes.containsKey(KruxKeyService)) {
                // Overwrites the default service value with the override carried in the page
                // attributes, such as premium.
                userAttributes.putString(KruxKeyService, pageAttributes.getString(KruxKeyService));
                pageAttributes.remove(KruxKeyService);
            }
            String userAttributesMsg = "";
            // Builds a "key->value, key->value" string for logging, then cuts the trailing
            // separator; empty Bundles log as an empty string.
            for (String key : userAttributes.keySet()) {
                userAttributesMsg += key + "->" + userAttributes.get(key) + ", ";
            }
            if (userAttributesMsg.endsWith(", ")) {
                userAttributesMsg = userAttributesMsg.substring(0, userAttributesMsg.length() - 2);
            }

            String pageAttributesMsg = "";
            for (String key : pageAttributes.keySet()) {
                pageAttributesMsg += key + "->" + pageAttributes.get(key) + ", ";
            }
            if (pageAttributesMsg.endsWith(", ")) {
                pageAttributesMsg = pageAttributesMsg.substring(0, pageAttributesMsg.length() - 2);
            }

            Log.e("Krux", "UserAttributes: " + userAttributesMsg);
            Log.e("Krux", "PageAttributes: " + pageAttributesMsg);

            // The app name is read again on each call, so a container loaded later takes effect on
            // the next event.
            KruxEventAggregator.trackPageView(getAppName(), pageAttributes, userAttributes);
            isOk = true;
        }
        return isOk;
    }

    /**
     * A null section sends nothing. Without a referrer URL, the section's tracking id is sent at
     * once as APPSPECIFIC. With a referrer and a loaded container, the path is resolved
     * asynchronously first. With a referrer but no container, nothing is tracked.
     */
    public static void trackSectionOpenTask(Context ctx, final Service section,
                                            final boolean isPaywallEnabled,
                                            final String pageCategory) {
        if (section != null) {
            if (TextUtils.isEmpty(section.getReferrerUrl())) {
                KruxUtils.trackEvent(KruxUtils.Scope.APPSPECIFIC, section.getTrackingId(),
                        pageCategory,
                        isPaywallEnabled);
                AnswersUtils.logListContentView(section.section, pageCategory, section.getTrackingId());
            } else if (RepubblicaApplication.getInstance().getContainer() != null) {
                KruxManager manager = new KruxManager(ctx, RepubblicaApplication.getInstance().getContainer().KruxConfig);
                // The listener is attached before getKruxUrl is called, so a response delivered
                // during or after that call reaches it.
                manager.setListener(new KruxManager.KruxListener() {
                    @Override
                    public void onPathReceived(KruxResponse resp) {
                        // A null response sends nothing. A resolved section sends the raw web path
                        // as WEBCOMPATIBLE; otherwise it falls back to the app tracking id.
                        if (resp != null) {
                            if (!TextUtils.isEmpty(resp.getSectionForSource())) {
                                KruxUtils.trackEvent(KruxUtils.Scope.WEBCOMPATIBLE, resp.getSectionRawPath(),
                                        pageCategory,
                                        isPaywallEnabled);
                                AnswersUtils.logListContentView(section.section, pageCategory, resp.getSectionRawPath());
                            } else {
                                KruxUtils.trackEvent(KruxUtils.Scope.APPSPECIFIC, section.getTrackingId(),
                                        pageCategory,
                                        isPaywallEnabled);
                                AnswersUtils.logListContentView(section.section, pageCategory, section.getTrackingId());
                            }
                        }
                    }
                });
                // Starts resolving the referrer URL; the tracking happens inside onPathReceived,
                // not here.
                manager.getKruxUrl(section.getReferrerUrl());
            }
        }
    }
}
