/*
 * Sends analytics events to Answers for logins, sign-ups, searches, shares, content views and a
 * purchase flow. Most methods build one event, attach a content id or origin id derived from a
 * share URL, and log it through Answers.getInstance(). convertIdInSluggedId turns that URL into an
 * id by running the regex rules held in the application's Container. convertFromContentType maps
 * the app's content types onto the labels of AnswersContentType.
 */
package it.milato.repubblica.it.android.core;

import android.text.TextUtils;

import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.SearchEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.crashlytics.android.answers.StartCheckoutEvent;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.models.config.Container;
import it.milato.repubblica.it.android.models.config.SlugToAnswer;
import it.milato.repubblica.it.android.models.ge.ContentType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AnswersUtils {

    /**
     * logShare sends the constant's name as the share method.
     */
    public enum ShareMethod {
        Facebook
    }


    public static void logLogin() {
        Answers.getInstance().logLogin(new LoginEvent().putSuccess(true));
    }

    /**
     * Logs three events in order for one purchase: add to cart, start checkout and purchase. Empty
     * optional fields are left out. When present, price must be a decimal string such as "4.99"
     * because BigDecimal parses it, and currency must then be a valid ISO 4217 code for
     * Currency.getInstance.
     */
    public static void logAddToCart(String price, String currency, String description, String productId, String profileId, String shareUrl, Boolean success) {
        AddToCartEvent addToCartEvent = new AddToCartEvent();
        addToCartEvent.putItemType(AnswersProductDescription);
        addToCartEvent.putCustomAttribute(ORIGIN_ID, AnswersUtils.convertIdInSluggedId(shareUrl));

        if (!TextUtils.isEmpty(profileId)) {
            addToCartEvent.putCustomAttribute(PROFILE_ID, profileId);
        }
        if (!TextUtils.isEmpty(price)) {
            addToCartEvent.putCurrency(Currency.getInstance(currency));
            addToCartEvent.putItemPrice(new BigDecimal(price));
        }
        if (!TextUtils.isEmpty(description)) {
            addToCartEvent.putItemName(description);
        }
        if (!TextUtils.isEmpty(productId)) {
            addToCartEvent.putItemId(productId);
        }

        Answers.getInstance().logAddToCart(addToCartEvent);

        StartCheckoutEvent startCheckoutEvent = new StartCheckoutEvent();
        startCheckoutEvent.putItemCount(1); // 1 Item
        startCheckoutEvent.putCustomAttribute(ORIGIN_ID, AnswersUtils.convertIdInSluggedId(shareUrl));

        if (!TextUtils.isEmpty(profileId)) {
            startCheckoutEvent.putCustomAttribute(PROFILE_ID, profileId);
        }
        if (!TextUtils.isEmpty(price)) {
            startCheckoutEvent.putCurrency(Currency.getInstance(currency));
            startCheckoutEvent.putTotalPrice(new BigDecimal(price));
        }

        Answers.getInstance().logStartCheckout(startCheckoutEvent);

        PurchaseEvent purchaseEvent = new PurchaseEvent();
        // Success is true only when price, description and productId are all non-empty; for
        // example, a missing productId logs a failed purchase even though the other fields are
        // still sent.
        purchaseEvent.putSuccess(!(TextUtils.isEmpty(price) || TextUtils.isEmpty(description) || TextUtils.isEmpty(productId)));
        purchaseEvent.putItemType(AnswersProductDescription);

        purchaseEvent.putCustomAttribute(ORIGIN_ID, AnswersUtils.convertIdInSluggedId(shareUrl));
        if (!TextUtils.isEmpty(profileId)) {
            purchaseEvent.putCustomAttribute(PROFILE_ID, profileId);
        }
        if (!TextUtils.isEmpty(price)) {
            purchaseEvent.putCurrency(Currency.getInstance(currency));
            purchaseEvent.putItemPrice(new BigDecimal(price));
        }
        if (!TextUtils.isEmpty(description)) {
            purchaseEvent.putItemName(description);
        }
        if (!TextUtils.isEmpty(productId)) {
            purchaseEvent.putItemId(productId);
        }

        Answers.getInstance().logPurchase(purchaseEvent);
    }

    private static final String AnswersProductDescription = "Subscription";
    /**
     * These keys name custom attributes shared by several events, so changing one changes the
     * attribute name the analytics side receives for all of them.
     */
    private static final String CONTENT_CATEGORY = "content_category";
    private static final String ORIGIN_ID = "origin_id";
    private static final String PROFILE_ID = "profile_id";
    private static final String TYPE = "type";

    /**
     * Each constant carries a readable label that toString returns, and that label, not the
     * constant name, is what gets sent as the event's content type.
     */
    public enum AnswersContentType {
        ARTICLE("article"),
        LIVE_FEED("live feed"),
        PHOTO_GALLERY("photo gallery"),
        MOVIE("movie"),
        BREAKING("breaking"),
        SPORTS_FEED("sports feed"),
        EMBEDDED_PHOTO("embedded photo"),
        EMBEDDED_HTML("embedded HTML"),
        OTHER("other"),
        INFOGRAPHOCS("infographics");

        private final String name;

        AnswersContentType(String s) {
            name = s;
        }

        public String toString() {
            return this.name;
        }
    }

    /**
     * contentType must be non-null because its toString is called. The content id is the slugged
     * form of shareUrl, and the category goes into a custom attribute.
     */
    public static void logContentView(String contentName, AnswersContentType contentType, String shareUrl, String contentCategory) {
        ContentViewEvent contentViewEvent = new ContentViewEvent();
        contentViewEvent.putContentName(contentName);
        contentViewEvent.putContentType(contentType.toString());
        contentViewEvent.putContentId(AnswersUtils.convertIdInSluggedId(shareUrl));

        contentViewEvent.putCustomAttribute(CONTENT_CATEGORY, contentCategory);

        Answers.getInstance().logContentView(contentViewEvent);
        // Writes the same fields to the log; convertIdInSluggedId runs a second time here to build
        // the message.
        Log.e("ANSWERS_TRACK", contentName + " " + contentType.toString() + " " +  AnswersUtils.convertIdInSluggedId(shareUrl) + " " + contentCategory );
    }

    /**
     * Unlike logContentView, this sends the type and id exactly as given, with no slug conversion.
     */
    public static void logListContentView(String contentName, String contentType, String contentId) {
        ContentViewEvent contentViewEvent = new ContentViewEvent();
        contentViewEvent.putContentName(contentName);
        contentViewEvent.putContentType(contentType);
        contentViewEvent.putContentId(contentId);

        Answers.getInstance().logContentView(contentViewEvent);

        Log.e("ANSWERS_TRACK", contentName + " " + contentType  + " " + contentId );
    }


    public static void logSearch(String query, SearchType type) {
        SearchEvent searchEvent = new SearchEvent();
        searchEvent.putQuery(query);
        // The constant name, for example "topic", is stored under the "type" attribute.
        searchEvent.putCustomAttribute(TYPE, type.name());
        Answers.getInstance().logSearch(searchEvent);
    }

    public static void logSignUp(String shareUrl) {
        SignUpEvent signUpEvent = new SignUpEvent();
        signUpEvent.putSuccess(true);
        signUpEvent.putCustomAttribute(ORIGIN_ID, AnswersUtils.convertIdInSluggedId(shareUrl));
        Answers.getInstance().logSignUp(signUpEvent);
    }

    public static void logShare(ShareMethod shareMethod, String contentName, AnswersContentType contentType, String shareUrl) {
        ShareEvent sharedEvent = new ShareEvent()
                .putMethod(shareMethod.name())
                .putContentName(contentName)
                .putContentType(contentType.toString())
                .putContentId(AnswersUtils.convertIdInSluggedId(shareUrl));
        Answers.getInstance().logShare(sharedEvent);
    }

    /**
     * Several app types can share one label, and any constant not listed falls to OTHER.
     * contentType must be non-null, since a switch on a null enum throws.
     */
    public static AnswersContentType convertFromContentType(ContentType contentType) {

        AnswersContentType type = null;

        switch (contentType) {
            case articolo:
            case sourceArticolo:
                type = AnswersContentType.ARTICLE;
                break;

            case foto:
                type = AnswersContentType.PHOTO_GALLERY;
                break;

            case video:
            case sourceVideo:
                type = AnswersContentType.MOVIE;
                break;

            case diretta:
            case direttaSport:
            case sourceDiretta:
                type = AnswersContentType.LIVE_FEED;

                break;

            case sourceFoto:
                type = AnswersContentType.EMBEDDED_PHOTO;
                break;

            case html:
                type = AnswersContentType.EMBEDDED_HTML;
                break;

            default:
                type = AnswersContentType.OTHER;
        }

        return type;
    }

    /**
     * Rewrites an id through the ordered regex rules in Container.ArticleSlugToAnswersContentId,
     * then cuts the result to at most 100 characters. A null or empty id becomes "" before
     * matching. Every rule is tested against the original id, not the previous result, so a later
     * matching rule overwrites an earlier one unless that earlier rule sets its stop flag. With no
     * rules or no match, the id comes back unchanged apart from truncation.
     */
    public static String convertIdInSluggedId(String originalId) {

        Container container = RepubblicaApplication.getInstance().getContainer();

        if (TextUtils.isEmpty(originalId))
            originalId = "";

        String idSlugged = originalId;

        if (container.ArticleSlugToAnswersContentId != null) {
            ArrayList<SlugToAnswer> regExSlugRules = container.ArticleSlugToAnswersContentId;

            for (SlugToAnswer slugRule: regExSlugRules) {

                Pattern pattern = Pattern.compile(slugRule.getSearchPattern());
                Matcher matcher = pattern.matcher(originalId);
                if (matcher.matches()) {
                    // The array holds the whole match at index 0 and each capture after it, all
                    // passed as format arguments. For example, pattern "(\w+)/(\d+)" on "news/123"
                    // gives {"news/123","news","123"}, and the replacement "%3$s" yields "123".
                    String[] groups = new String[matcher.groupCount()+1];
                    //group 0 is the matching URI
                    for (int i = 0; i <= matcher.groupCount(); i++) {
                        groups[i] = matcher.group(i);
                    }
                    // If String.format throws for this replacement and these arguments, the
                    // exception is ignored and idSlugged keeps its previous value.
                    try {
                        idSlugged = String.format(slugRule.getReplacement(), (Object[]) groups);
                    } catch (Exception e) {

                    }

                    // The stop flag is checked only for a matching rule, so a rule that does not
                    // match never ends the loop.
                    if (slugRule.getStopFlag())
                        break;
                }
            }
        }

        // For example, a 130-character URL that no rule shortens is sent as its first 100
        // characters.
        if (idSlugged.length() > 100)
            idSlugged = idSlugged.substring(0,100);

        return idSlugged;
    }

    /**
     * logSearch sends these constant names as the value of the type attribute.
     */
    public enum SearchType {
        topic, protagonist, search, none
    }
}
