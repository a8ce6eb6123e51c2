/*
 * Static helpers that turn feed data into display models, map configuration services to request
 * parameters, route menu and tag clicks to screens, and prepare ad targeting, login, and
 * push-installation values. Link lists are grouped first by RelType, then by position, then by
 * ContentType. The correlato converters then build related Article cards from those groups,
 * sharing one ArticleBuilder per call. Service feed URLs are split into scheme, host and path for
 * a RetrofitUrl, and their query strings become parameter maps after placeholders are replaced.
 * The class keeps no mutable static state; its LinkTaker strategies are stateless objects that
 * pick an image href from a list of links.
 */
package it.milato.repubblica.it.android.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.gson.Gson;
import com.octo.android.robospice.request.SpiceRequest;
import com.parse.ParseInstallation;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.Environment;
import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.FirstLevelResolvers.FirstLevelDataResolver;
import it.milato.repubblica.it.android.activities.RepubblicaFirstLevelDrawerActivity;
import it.milato.repubblica.it.android.activities.TagListActivity;
import it.milato.repubblica.it.android.db.OrmHelper;
import it.milato.repubblica.it.android.models.Bloooog;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.config.BoxColonnaDx;
import it.milato.repubblica.it.android.models.config.Config;
import it.milato.repubblica.it.android.models.config.Container;
import it.milato.repubblica.it.android.models.config.GoogleMobileAdsItem;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.detail.DetailType;
import it.milato.repubblica.it.android.models.detail.Tag;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.ArticleBuilder;
import it.milato.repubblica.it.android.models.display.ArticleList;
import it.milato.repubblica.it.android.models.display.Header;
import it.milato.repubblica.it.android.models.display.ImageScaleType;
import it.milato.repubblica.it.android.models.display.LayoutType;
import it.milato.repubblica.it.android.models.display.LiveMatch;
import it.milato.repubblica.it.android.models.display.LiveMatchBuilder;
import it.milato.repubblica.it.android.models.display.RelatedLists;
import it.milato.repubblica.it.android.models.display.RelatedType;
import it.milato.repubblica.it.android.models.display.SportInfo;
import it.milato.repubblica.it.android.models.display.SportInfoBuilder;
import it.milato.repubblica.it.android.models.drawermenu.DrawerMenuItem;
import it.milato.repubblica.it.android.models.ge.ContentType;
import it.milato.repubblica.it.android.models.home.Entry;
import it.milato.repubblica.it.android.models.home.HtmlArticle;
import it.milato.repubblica.it.android.models.home.Link;
import it.milato.repubblica.it.android.models.home.RelType;
import it.milato.repubblica.it.android.models.krux.KruxManager;
import it.milato.repubblica.it.android.models.krux.model.KruxResponse;
import it.milato.repubblica.it.android.models.profile.LoginParams;
import it.milato.repubblica.it.android.models.profile.RegisterParams;
import it.milato.repubblica.it.android.models.profile.UserProfile;
import it.milato.repubblica.it.android.models.sport.Diretta;
import it.milato.repubblica.it.android.models.sport.Risultato;
import it.milato.repubblica.it.android.models.sport.Squadra;
import it.milato.repubblica.it.android.utilities.Constants;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit.mime.FormUrlEncodedTypedOutput;

public class Functions {
    /**
     * Prefix attached to section names derived from URLs. composeAdvString and
     * getPublisherAdRequest remove it again, so the prefix followed by milano reaches ad targeting
     * as the bare value milano.
     */
    public static final String ADV_SECTION_PREFIX = "sezione=";
    public static final String APERTURA = "apertura";
    public static final String APERTURA_EXTRA = "apertura_extra";
    public static final String EDIZIONI_LOCALI_SUFFIX = "edlocali";
    public static final String RIAPERTURA = "riapertura";
    public static final String RIAPERTURA2 = "riapertura2";
    private static final String SEARCH_ARGUMENT = "www.repubblica.it/argomenti";
    private static final String SEARCH_PROTAGONIST = "www.repubblica.it/protagonisti";
    /**
     * Zone names that checkIsApertura matches case-insensitively. Only APERTURA is listed, so
     * zones such as riapertura or apertura_extra do not count as part of the opening block that
     * positionAfterApertura skips over.
     */
    public static final String[] APERTURA_KEYS = {APERTURA};

    /**
     * Sentinel for getRelatedArticlesWithOrder's maxOfRelatedInHome. It is replaced by the pocket
     * count plus the normal count, so every related article gets a home slot.
     */
    public static final int ALL_ARTICLES = -1;

    /**
     * Returns width divided by height. A non-null block such as 560x315 is used in preference to
     * the separate fields and gives about 1.778. When the block has no second part, or a number
     * fails to parse, the result stays 0 and the width and height fields are not consulted.
     */
    public static float linkRatio(@NotNull Link link) {
        float result = 0;
        if (link.block != null) {
            // Splitting on x gives the two size parts. With 300x300 this yields 300 and 300, a
            // ratio of 1.0, which is what LINKTAKER_300x300 looks for.
            String[] xes = link.block.split("x");
            if (xes.length > 1) {
                try {
                    result = Float.valueOf(xes[0])/ Float.valueOf(xes[1]);
                } catch (NumberFormatException nfe) {
                    Log.e("linkRatio " + nfe.toString());
                }
            }
        } else if (link.width != null && link.height != null) {
            try {
                result = Float.valueOf(link.width) / Float.valueOf(link.height);
            } catch (NumberFormatException nfe) {
                Log.e("linkRatio " + nfe.toString());
            }
        }

        return result;
    }

    /**
     * Compares sizes as strings, not numbers, so a block of 0300x300 does not match width 300. As
     * in linkRatio, a non-null block hides the width and height fields even when the block is
     * malformed.
     */
    public static boolean linkMatches(@NotNull Link link, @NotNull String width, @NotNull String height) {
        boolean result = false;
        if (link.block != null) {
            String[] xes = link.block.split("x");
            if (xes.length > 1) {
                result = xes[0].equals(width) && xes[1].equals(height);
            }
        } else if (link.width != null && link.height != null) {
            result = link.width.equals(width) && link.height.equals(height);
        }
        return result;
    }

    /**
     * Renders HTML entities and tags to plain text, then turns each newline into a period and a
     * space so the text fits on one line. Null or empty input gives an empty string.
     */
    public static String stripHtmlAndNewLine(String s) {
        return TextUtils.isEmpty(s) ? "" : Html.fromHtml(s).toString().replaceAll("\n", ". ");
    }

    /**
     * Sorts a new list copied from the collection, so the caller's collection is left in its
     * original order.
     */
    public static <T> List<T> asSortedList(Collection<T> collection, Comparator<T> comparator)
    {
        List<T> list = new ArrayList<T>(collection);
        Collections.sort(list, comparator);
        return list;
    }

    /**
     * Groups links by relation type while keeping their original order inside each group. Relation
     * types that no link uses have no entry, so callers must treat a missing key as no links.
     * EnumMap rejects null keys, so a link with a null relType throws.
     */
    @NotNull
    public static EnumMap<RelType, List<Link>> relatedLinkMap(@NotNull Collection<Link> links) {
        EnumMap<RelType, List<Link>> returnedMap = new EnumMap<RelType, List<Link>>(RelType.class);
        for (Link link : links) {
            List<Link> relatedLinks = returnedMap.get(link.relType);
            if (relatedLinks == null) {
                relatedLinks = new ArrayList<Link>();
                returnedMap.put(link.relType, relatedLinks);
            }
            relatedLinks.add(link);
        }
        return returnedMap;
    }

    /**
     * Same grouping as relatedLinkMap, but keyed by ContentType. The correlato converters use it
     * to find the article, photo, video, extra and image links within one position group.
     */
    public static EnumMap<ContentType, List<Link>> contentLinkMap(Collection<Link> links) {
        EnumMap<ContentType, List<Link>> returnedMap = new EnumMap<ContentType, List<Link>>(ContentType.class);
        for (Link link : links) {
            List<Link> relatedLinks = returnedMap.get(link.contentType);
            if (relatedLinks == null) {
                relatedLinks = new ArrayList<Link>();
                returnedMap.put(link.contentType, relatedLinks);
            }
            relatedLinks.add(link);
        }
        return returnedMap;
    }

    /**
     * Groups links by their pos field and skips links whose pos is null. SparseArray keeps keys in
     * ascending order, so the valueAt loops in the correlati methods visit position 1, then 2, and
     * so on, whatever the input order.
     */
    public static SparseArray<List<Link>> positionLinkArray(Collection<Link> links) {
        SparseArray<List<Link>> returnedArray = new SparseArray<List<Link>>();
        for (Link link : links) {
            if (link.pos != null) {
                List<Link> posLinks = returnedArray.get(link.pos);
                if (posLinks == null) {
                    posLinks = new ArrayList<Link>();
                    returnedArray.put(link.pos, posLinks);
                }
                posLinks.add(link);
            }
        }
        return returnedArray;
    }

    /**
     * Returns the text after the last colon. For example, a:b:42 gives 42. Input without a colon
     * gives an empty string, and a null input throws.
     */
    public static String parseEntryId(String unparsedId) {
        String id = "";
        int indexOfColon = unparsedId.lastIndexOf(":");
        if (indexOfColon != -1) {
            id = unparsedId.substring(indexOfColon + 1);
        }
        return id;
    }

    /**
     * Drops the position-1 group when any of its hrefs contains the entry's id, because that group
     * describes the entry itself rather than a related item. The callers use the side effect on
     * the array and ignore the returned list. An empty id is contained in every href, so it would
     * always remove position 1.
     */
    public static List<Link> removePosOneIfMatchesEntry(SparseArray<List<Link>> sparseLinkArray, Entry entry) {
        List<Link> entryLinks = new ArrayList<Link>();
        String id = entry.getId();
        List<Link> linksToScan = sparseLinkArray.get(1);
        if (linksToScan != null && !linksToScan.isEmpty()) {
            boolean matchesEntryId = false;
            for (Link link : linksToScan) {
                if (link.href.contains(id)) {
                    matchesEntryId = true;
                    break;
                }
            }
            if (matchesEntryId) {
                entryLinks = linksToScan;
                sparseLinkArray.remove(1);
            }
        }
        return entryLinks;
    }

    /**
     * Defaults to pocket-only results: story-item links are ignored unless the caller passes
     * false.
     */
    public static List<Article> getRelatedArticles(Entry entry, EnumMap<RelType, List<Link>> relTypeLinkMap) {
        return getRelatedArticles(entry, relTypeLinkMap, true);
    }

    /**
     * Pocket articles are added first and story-item articles are appended after them. Each group
     * is built from position-grouped links with the entry's own position-1 group removed.
     */
    public static List<Article> getRelatedArticles(Entry entry, EnumMap<RelType, List<Link>> relTypeLinkMap, boolean getOnlyPocketRelatedArticles) {
        List<Article> articles = new ArrayList<Article>();
        List<Link> relatedStoryItem = relTypeLinkMap.get(RelType.storyItem);
        // Pocket (premium) related links are read only while this environment flag is on;
        // otherwise only story items can contribute.
        if (Environment.MANAGE_REPUBBLICA_PLUS) {
            List<Link> relatedPocket = relTypeLinkMap.get(RelType.pocket);

            if (relatedPocket != null && !relatedPocket.isEmpty()) {
                SparseArray<List<Link>> entryLinksArray = positionLinkArray(relatedPocket);
                Functions.removePosOneIfMatchesEntry(entryLinksArray, entry);
                articles.addAll(Functions.correlatiPocketArticleList(entryLinksArray));
            }
        }

        // Returns early when story items are missing or only pocket articles were requested. In
        // that case the list may be empty or hold just the pocket articles gathered above.
        if (relatedStoryItem == null || relatedStoryItem.isEmpty() || getOnlyPocketRelatedArticles) {
            return articles;
        } else {
            SparseArray<List<Link>> entryLinksArray = positionLinkArray(relatedStoryItem);
            Functions.removePosOneIfMatchesEntry(entryLinksArray, entry);
            articles.addAll(Functions.correlatiArticleList(entryLinksArray));
        }


        return articles;
    }

    /**
     * Builds two orderings of the same related articles. The home list interleaves pocket and
     * normal articles up to a limit; the detail list is all normal articles followed by all pocket
     * ones. replacePocketWithNormalRelated is unboxed, so passing null throws.
     */
    @Nullable
    public static RelatedLists getRelatedArticlesWithOrder(
            @NotNull Entry entry,
            @NotNull EnumMap<RelType,
                    List<Link>> relTypeLinkMap,
            int maxOfRelatedInHome,
            int positionOfFirstPocket,
            Boolean replacePocketWithNormalRelated) {
        List<Article> articlesRelatedPocket = new ArrayList<Article>();
        List<Article> articlesRelatedNormal = new ArrayList<Article>();
        List<Article> articlesRelatedForHome;
        List<Article> articlesRelatedForDetail;
        List<Link> relatedStoryItem = relTypeLinkMap.get(RelType.storyItem);
        if (Environment.MANAGE_REPUBBLICA_PLUS) {
            List<Link> relatedPocket = relTypeLinkMap.get(RelType.pocket);

            if (relatedPocket != null && !relatedPocket.isEmpty()) {
                SparseArray<List<Link>> entryLinksArray = positionLinkArray(relatedPocket);
                Functions.removePosOneIfMatchesEntry(entryLinksArray, entry);
                articlesRelatedPocket.addAll(Functions.correlatiPocketArticleList(entryLinksArray));
            }
        }

        if (relatedStoryItem != null && !relatedStoryItem.isEmpty()) {
            SparseArray<List<Link>> entryLinksArray = positionLinkArray(relatedStoryItem);
            Functions.removePosOneIfMatchesEntry(entryLinksArray, entry);
            articlesRelatedNormal.addAll(Functions.correlatiArticleList(entryLinksArray));
        }

        articlesRelatedForHome = new ArrayList<>();
        int indexOfPocket = 0;
        int indexOfRelated = 0;
        // Turns the ALL_ARTICLES sentinel into the total count. For example, 2 pocket and 3 normal
        // articles give 5 home slots.
        if (maxOfRelatedInHome == ALL_ARTICLES) {
            maxOfRelatedInHome = articlesRelatedPocket.size() + articlesRelatedNormal.size();
        }
        // Fills slots 0 to max-1. With max 3, positionOfFirstPocket 2, pocket [P1], normal
        // [N1,N2,N3] and replace true, the result is N1,P1,N2. With replace false the non-pocket
        // slots take pocket articles instead, giving just P1, because slot 0 takes P1 and later
        // slots find nothing left.
        for (int i=0; i<=maxOfRelatedInHome - 1 ; i++) {
            if (i == positionOfFirstPocket - 1) {
                if (articlesRelatedPocket.size() > indexOfPocket && articlesRelatedPocket.get(indexOfPocket) != null) {
                    articlesRelatedForHome.add(articlesRelatedPocket.get(indexOfPocket));
                    indexOfPocket += 1;
                } else {
                    // When the pocket slot has no pocket article left, a normal article fills it
                    // only if replacement is allowed; otherwise that slot stays empty and the home
                    // list is shorter than max.
                    if (replacePocketWithNormalRelated && articlesRelatedNormal.size() > indexOfRelated && articlesRelatedNormal.get(indexOfRelated) != null) {
                        articlesRelatedForHome.add(articlesRelatedNormal.get(indexOfRelated));
                        indexOfRelated += 1;
                    }
                }
            } else {
                // Outside the pocket slot, normal articles are used only when replacement is
                // allowed. Otherwise the slot falls back to the next pocket article, so a false
                // flag makes the home list pocket-only.
                if (articlesRelatedNormal.size() > indexOfRelated && articlesRelatedNormal.get(indexOfRelated) != null && replacePocketWithNormalRelated) {
                    articlesRelatedForHome.add(articlesRelatedNormal.get(indexOfRelated));
                    indexOfRelated += 1;
                } else {
                    if (articlesRelatedPocket.size() > indexOfPocket && articlesRelatedPocket.get(indexOfPocket) != null) {
                        articlesRelatedForHome.add(articlesRelatedPocket.get(indexOfPocket));
                        indexOfPocket += 1;
                    }
                }
            }
        }

        // The detail list ignores the home limit and slot positions: it holds every normal article
        // and then every pocket article, in position order.
        articlesRelatedForDetail = new ArrayList<>();
        articlesRelatedForDetail.addAll(articlesRelatedNormal);
        articlesRelatedForDetail.addAll(articlesRelatedPocket);

        return RelatedLists.newInstance(articlesRelatedForHome, articlesRelatedForDetail);
    }

    /**
     * For each position group, in ascending order, tries the article, photo, video and extra
     * converters. Each converter adds at most one Article, so a single position can yield up to
     * four cards. All of them share one builder.
     */
    public static List<Article> correlatiArticleList(SparseArray<List<Link>> sparseLinkArray) {
        List<Article> articles = new ArrayList<Article>();
        ArticleBuilder builder = new ArticleBuilder();
        for (int i = 0; i < sparseLinkArray.size(); ++i) {
            List<Link> links = sparseLinkArray.valueAt(i);
            EnumMap<ContentType, List<Link>> contentListLinkMap = Functions.contentLinkMap(links);
            articles.addAll(Functions.correlatoArticoloToArticleList(builder, contentListLinkMap));
            articles.addAll(Functions.correlatoImageToArticleList(builder, contentListLinkMap));
            articles.addAll(Functions.correlatoVideoToArticleList(builder, contentListLinkMap));
            articles.addAll(Functions.correlatoExtraToArticleList(builder, contentListLinkMap));
        }
        return articles;
    }

    /**
     * Pocket counterpart of correlatiArticleList. Each position group yields at most one premium
     * card, built from its sourceArticolo link.
     */
    public static List<Article> correlatiPocketArticleList(SparseArray<List<Link>> sparseLinkArray) {
        List<Article> articles = new ArrayList<Article>();
        ArticleBuilder builder = new ArticleBuilder();
        for (int i = 0; i < sparseLinkArray.size(); ++i) {
            List<Link> links = sparseLinkArray.valueAt(i);
            EnumMap<ContentType, List<Link>> contentListLinkMap = Functions.contentLinkMap(links);
            articles.addAll(Functions.correlatoPocketToArticleList(builder, contentListLinkMap));

        }
        return articles;
    }

    /**
     * Maps the source content type to the icon category used by inflateRelatedArticleInViewGroup.
     * Image and sourceVideo, along with any other type, fall to unknown, which hides the icon.
     */
    private static RelatedType contentToRelatedType(ContentType contentType) {
        RelatedType relatedType = RelatedType.unknown;

        switch (contentType) {
            case sourceArticolo: {
                relatedType = RelatedType.article;
                break;
            }
            case sourceFoto: {
                relatedType = RelatedType.photo;
                break;
            }
            case video: {
                relatedType = RelatedType.video;
                break;
            }
            case extra: {
                relatedType = RelatedType.extra;
                break;
            }
            default: {
                break;
            }
        }
        return relatedType;
    }

    /**
     * Produces a related card only when the group has a sourceArticolo link. The title and author
     * are parsed from that link. The first image link, if any, supplies the thumbnail.
     */
    @NotNull
    private static List<Article> correlatoArticoloToArticleList(ArticleBuilder builder, EnumMap<ContentType, List<Link>> linkMap) {
        List<Article> articles = new ArrayList<Article>();
        boolean isValid = false;
        Link link;
        link = Functions.takeFirst(linkMap.get(ContentType.sourceArticolo));
        if (link != null) {
            builder.layout(LayoutType.related);
            builder.title(link.parseBlock());
            builder.author(link.parseAuthor());
            builder.contentUrl(link.href);
            builder.relatedType(contentToRelatedType(ContentType.sourceArticolo));
            isValid = true;
        }
        link = Functions.takeFirst(linkMap.get(ContentType.image));
        if (link != null) {
            builder.imageUrl(link.href);
        }
        if (isValid) {
            articles.add(builder.createArticle());
        }
        return articles;
    }

    /**
     * Like the plain article converter, but the card gets the repubblicaPlusSingle layout and is
     * marked premium. filterRelatedArticlePremium and removeRelatedFromArticleList recognise it by
     * that layout.
     */
    @NotNull
    private static List<Article> correlatoPocketToArticleList(ArticleBuilder builder, EnumMap<ContentType, List<Link>> linkMap) {
        List<Article> articles = new ArrayList<Article>();
        boolean isValid = false;
        Link link;
        link = Functions.takeFirst(linkMap.get(ContentType.sourceArticolo));
        if (link != null) {
            builder.layout(LayoutType.repubblicaPlusSingle);
            builder.isPremium(true);
            builder.title(link.parseBlock());
            builder.author(link.parseAuthor());
            builder.contentUrl(link.href);
            builder.relatedType(contentToRelatedType(ContentType.sourceArticolo));
            isValid = true;
        }
        link = Functions.takeFirst(linkMap.get(ContentType.image));
        if (link != null) {
            builder.imageUrl(link.href);
        }
        if (isValid) {
            articles.add(builder.createArticle());
        }
        return articles;
    }

    /**
     * Builds a photo card from the group's first sourceFoto link, with the first image link as its
     * thumbnail.
     */
    @NotNull
    private static List<Article> correlatoImageToArticleList(ArticleBuilder builder, EnumMap<ContentType, List<Link>> linkMap) {
        List<Article> articles = new ArrayList<Article>();
        boolean isValid = false;
        Link link;
        link = Functions.takeFirst(linkMap.get(ContentType.sourceFoto));
        if (link != null) {
            builder.layout(LayoutType.related);
            builder.title(link.parseBlock());
            builder.author(link.parseAuthor());
            builder.contentUrl(link.href);
            builder.relatedType(contentToRelatedType(ContentType.sourceFoto));
            isValid = true;
        }
        link = Functions.takeFirst(linkMap.get(ContentType.image));
        if (link != null) {
            builder.imageUrl(link.href);
        }
        if (isValid) {
            articles.add(builder.createArticle());
        }
        return articles;
    }

    /**
     * A video card needs both a video link, which supplies the title, author, summary and unique
     * URL, and a sourceVideo link of type video/mp4 for playback. If either is missing, no card is
     * produced.
     */
    @NotNull
    private static List<Article> correlatoVideoToArticleList(ArticleBuilder builder, EnumMap<ContentType, List<Link>> linkMap) {
        List<Article> articles = new ArrayList<Article>();
        boolean isValid = false;
        boolean isValidVideoUrl = false;
        Link link;
        link = takeFirst(linkMap.get(ContentType.video));
        if (link != null) {
            builder.layout(LayoutType.related);
            builder.title(link.parseBlock());
            builder.author(link.parseAuthor());
            builder.relatedType(contentToRelatedType(ContentType.video));
            builder.uniqueUrl(link.href);
            builder.summary(link.text);
            isValid = true;
        }
        // Takes the first sourceVideo link whose MIME type is exactly video/mp4. Links with other
        // types are skipped, and if none match the card is dropped at the end.
        List<Link> videoLink = linkMap.get(ContentType.sourceVideo);
        if (videoLink != null && videoLink.size() > 0) {
            for (Link currLink : videoLink) {
                if ("video/mp4".equals(currLink.type)) {
                    builder.contentUrl(currLink.href);
                    isValidVideoUrl = true;
                    break;
                }
            }
        }

        // Video thumbnails use the widest image in the group, not the first one as the other
        // converters do.
        link = Functions.takeTheWidest(linkMap.get(ContentType.image));
        if (link != null) {
            builder.imageUrl(link.href);
        }
        if (isValid && isValidVideoUrl) {
            articles.add(builder.createArticle());
        }
        return articles;
    }

    @NotNull
    private static List<Article> correlatoExtraToArticleList(ArticleBuilder builder, EnumMap<ContentType, List<Link>> linkMap) {
        List<Article> articles = new ArrayList<Article>();
        boolean isValid = false;
        Link link;
        link = Functions.takeFirst(linkMap.get(ContentType.extra));
        if (link != null) {
            builder.layout(LayoutType.related);
            builder.title(link.parseBlock());
            builder.author(link.parseAuthor());
            builder.contentUrl(link.href);
            builder.relatedType(contentToRelatedType(ContentType.extra));
            isValid = true;
        }
        link = Functions.takeFirst(linkMap.get(ContentType.image));
        if (link != null) {
            builder.imageUrl(link.href);
        }
        if (isValid) {
            articles.add(builder.createArticle());
        }
        return articles;
    }


    /**
     * Returns the first link, or null when the list is null or empty. Callers use the null to
     * decide whether a card or URL exists.
     */
    @Nullable
    private static Link takeFirst(@Nullable List<Link> links) {
        Link link = null;
        if (links != null && links.size() > 0) {
            link = links.get(0);
        }
        return link;
    }

    /**
     * Sorts by width in descending order, so the element at index 0 is the widest. Widths are
     * parsed with Integer.valueOf, so each link needs a numeric width string.
     */
    @Nullable
    private static Link takeTheWidest(@Nullable List<Link> links) {
        Link link = null;
        if (links != null && links.size() > 0) {
            Comparator<Link> comparator = new Comparator<Link>() {
                public int compare(Link link1, Link link2) {
                    Integer width1 = Integer.valueOf(link1.width);
                    Integer width2 = Integer.valueOf(link2.width);
                    return width2.compareTo(width1);
                }
            };

            // Reorders the caller's list in place. The ContentType.image list inside the grouping
            // map is left sorted widest first after this call.
            Collections.sort(links, comparator);

            link = links.get(0);
        }
        return link;
    }




    /**
     * Prefers the sourceArticolo link among the detailAlternate links. When that yields nothing,
     * it falls back to the first alternate link. It returns an empty string if neither exists.
     */
    public static String jsonDetailFromLinks(EnumMap<RelType, List<Link>> relLinkMap) {
        String detailJson = "";
        List<Link> links = relLinkMap.get(RelType.detailAlternate);
        if (links != null) {
            EnumMap<ContentType, List<Link>> contentLinkMap = Functions.contentLinkMap(links);
            List<Link> linksBySourceArticolo = contentLinkMap.get(ContentType.sourceArticolo);
            Link linkForJson = Functions.takeFirst(linksBySourceArticolo);
            if (linkForJson != null) {
                detailJson = linkForJson.href;
            }
        }
        // Also reached when detailAlternate exists but has no sourceArticolo link, or when that
        // link's href is empty.
        if (detailJson.isEmpty()) {
            links = relLinkMap.get(RelType.alternate);
            if (links != null) {
                Link link = Functions.takeFirst(links);
                if (link != null) {
                    detailJson = link.href;
                }
            }
        }
        return detailJson;
    }

    /**
     * Reads the first alternate link's href. Missing or empty alternate links give an empty
     * string, never null.
     */
    @NotNull
    public static String uniqueUrlFromLinks(EnumMap<RelType, List<Link>> relLinkMap) {
        List<Link> links = relLinkMap.get(RelType.alternate);
        Link link = Functions.takeFirst(links);
        return link != null ? link.href : "";
    }

    /**
     * Uses the project's full relation-type priority order and the first-link taker.
     */
    public static String imageUrlFromRelLinkMap(@NotNull EnumMap<RelType, List<Link>> relLinkMap) {
        return imageUrlFromRelLinkMap(relLinkMap, Constants.ORDER_FOR_IMAGE_ALL);
    }

    public static String imageUrlFromRelLinkMap(@NotNull EnumMap<RelType, List<Link>> relLinkMap, List<RelType> listPriority) {
        return imageUrlFromRelLinkMap(relLinkMap, listPriority, TAKE_FIRST_LINKTAKER);

    }
    /**
     * Walks the relation types in priority order. For each one it tries the given taker and, if
     * that finds nothing, falls back to the first link. Because of that fallback, the first
     * relation type with any links ends the search even when no link has the wanted size, and
     * later types are reached only when earlier ones have no links.
     */
    public static String imageUrlFromRelLinkMap(@NotNull EnumMap<RelType, List<Link>> relLinkMap, @NotNull List<RelType> listPriority, @NotNull LinkTaker linkTaker) {
        String imageUrl = "";
        for (RelType relType : listPriority) {
            imageUrl = hrefFromLinkTakerByRelType(relLinkMap, relType, linkTaker);
            if (imageUrl.isEmpty()) {
                imageUrl = hrefFromLinkTakerByRelType(relLinkMap, relType, TAKE_FIRST_LINKTAKER);
            }
            if (!imageUrl.isEmpty()) {
                break;
            }
        }
        return imageUrl;
    }

    /**
     * Large layouts look for a 16:9 image of about 560x315, and small layouts a square 300x300
     * one. Any other layout returns an empty string without looking at the links.
     */
    public static String imageUrlByLayoutType(@NotNull EnumMap<RelType, List<Link>> relTypeLinkMap, LayoutType layoutType) {
        String imageUrl = "";
        switch(layoutType) {
            case large:
            case large_play:
            case fotogalleryLarge:
            case videogalleryLarge:
            case large_play_with_summary:
            case articleGallery:
                imageUrl = Functions.imageUrlFromRelLinkMap(relTypeLinkMap, Constants.ORDER_FOR_IMAGE_ALL, LINKTAKER_560x315);
                break;
            case small:
            case small_play:
            case fotogallery:
            case videogallery:
                imageUrl = Functions.imageUrlFromRelLinkMap(relTypeLinkMap, Constants.ORDER_FOR_IMAGE_ALL, LINKTAKER_300x300);
                break;
            default:
                break;
        }
        return imageUrl;
    }

    @NotNull
    public static String hrefFromFirstLinkByRelType(@NotNull EnumMap<RelType, List<Link>> relLinkMap, RelType relType) {
        return hrefFromLinkTakerByRelType(relLinkMap, relType, TAKE_FIRST_LINKTAKER);
    }

    /**
     * Records the relation type and the taker's class as Crashlytics keys before the lookup, so a
     * crash inside a taker is reported together with them. A relation type with no links gives an
     * empty string.
     */
    @NotNull
    public static String hrefFromLinkTakerByRelType(@NotNull EnumMap<RelType, List<Link>> relLinkMap, @NotNull RelType relType, @NotNull LinkTaker linkTaker) {
        Crashlytics.setString("functions.hrefFromLinkTakerByRelType.relType", relType.name());
        Crashlytics.setString("functions.hrefFromLinkTakerByRelType.linktaker", linkTaker.getClass().getSimpleName() );

        String href = "";
        List<Link> links = relLinkMap.get(relType);
        if (links != null) {
            href = linkTaker.take(links);
        }
        return href;
    }

    /**
     * Wraps the database lookup so any exception is logged and turned into null. Callers then fall
     * back to the server-provided list.
     */
    @Nullable
    private static Service getEdizioneLocaleDefaultDB(Context pContext) {
        OrmHelper ormHelper = OrmHelper.getInstance(pContext);
        try {
            Service edizioneLocaleDefault = ormHelper.getEdizioneLocaleDefault();
            if (edizioneLocaleDefault != null) {
                return edizioneLocaleDefault;
            }
        } catch (Exception e) {
            Log.e(".getEdizioneLocaleDefaultDB " + e.toString());
        }
        return null;
    }

    /**
     * Resolves the default local edition in three steps: first the stored choice, then the first
     * service flagged isDefault, and finally Service.DEFAULT. The result is never null, even for
     * an empty collection.
     */
    @NotNull
    public static Service getEdizioneLocaleDefault(Collection<Service> pEdizioniLocali, Context pContext) {
        Service returnEdizioneLocale;
        // first try looking for a stored default edizione locale in local db.
        returnEdizioneLocale = getEdizioneLocaleDefaultDB(pContext);
        // if null, re-ask it to container
        if (returnEdizioneLocale == null) {
            for (Service edizioneLocale : pEdizioniLocali) {
                if (edizioneLocale.isDefault) {
                    returnEdizioneLocale = edizioneLocale;
                    break;
                }
            }
        }
        if (returnEdizioneLocale == null) {
            returnEdizioneLocale = Service.DEFAULT;
        }

        return returnEdizioneLocale;
    }

    /**
     * A null service, or one without a feed URL, still yields a header: a null service uses
     * Service.DEFAULT's header, and the content URL becomes an empty string.
     */
    @NotNull
    public static Article createVaschettaHeader(@NotNull ArticleBuilder builder, @Nullable Service service) {
        String url = "";
        Article article;
        if (service != null) {
            if (service.sectionFeedUrl != null) {
                url = service.sectionFeedUrl;
            }
            article = builder
                    .vaschettaHeader(Header.createHeader(service))
                    .contentUrl(url)
                    .layout(LayoutType.headerTipology)
                    .createArticle();
        } else {
            article = builder
                    .vaschettaHeader(Header.createHeader(Service.DEFAULT))
                    .contentUrl(url)
                    .layout(LayoutType.headerTipology)
                    .createArticle();
        }

        return article;
    }


    /**
     * Without a stored default, the caller's list is sorted in place and returned as is. With a
     * stored default, a new list is built in which the matching server entry is replaced by the
     * stored one. The sort requires Service to be Comparable.
     */
    public static Collection<Service> getListOfEdizioniLocali(List<Service> pEdizioniLocaliServer, Context pContext) {
        Collection<Service> listOfEdizioniLocali;
        // try getting from db
        Service edizioneLocaleDefaultDB = getEdizioneLocaleDefaultDB(pContext);
        // nothing is stored in db, order alphabetically
        if (edizioneLocaleDefaultDB == null) {
            // order elements
            Collections.sort(pEdizioniLocaliServer);
            listOfEdizioniLocali = pEdizioniLocaliServer;

        } else {
            // update from db
            ArrayList<Service> array = new ArrayList<>();
            for(Service edizioneLocale : pEdizioniLocaliServer) {
                // Sections are compared ignoring case. Every non-matching server service has its
                // isDefault cleared, which changes the caller's objects, so only the stored
                // edition remains flagged.
                if (edizioneLocale.section.equalsIgnoreCase(edizioneLocaleDefaultDB.section)) {
                    array.add(edizioneLocaleDefaultDB);
                } else {
                    edizioneLocale.isDefault = false;
                    array.add(edizioneLocale);
                }
            }
            Collections.sort(array);
            listOfEdizioniLocali = array;
        }


        return listOfEdizioniLocali;
    }


    /**
     * Reads the whole stream with the platform's default charset and joins the lines with no
     * separator, so line breaks are lost. An IOException is printed, and the text read so far is
     * returned.
     */
    public static String getStringFromInputStream(InputStream is) {

        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        String line;
        try {

            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();

    }

    /**
     * Splits the query on ampersands and each pair on its first equals sign. Later equals signs
     * are put back into the value, so a=b=c&d gives a mapped to b=c and d mapped to an empty
     * string. If a key repeats, the last value wins.
     */
    @NotNull
    private static Map<String, String> getUrlParameters(@NotNull URI uri)  throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        if (uri.getQuery() != null) {
            String[] ss = uri.getQuery().split("&");
            for (String s : ss) {
                String[] pair = s.split("=");
                String key = URLDecoder.decode(pair[0], "UTF-8");
                String value = "";
                if (pair.length > 1) {
                    // Rejoins every part after the key, adding an equals sign after each. The
                    // trailing sign is trimmed below, so the original value is restored.
                    for (int i=1; i < pair.length; i++) {
                        value += pair[i] + "=";
                    }
                    if (value.endsWith("=")) {
                        value = value.substring(0, value.length() - 1);
                    }
                }
                params.put(key, URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    /**
     * Any parse or decode failure is logged, and an empty map is returned instead of an exception.
     */
    @NotNull
    public static Map<String, String> getUrlParameters(@NotNull String url) {
        Map<String, String> params = new HashMap<String, String>();
        try {
            URI urlTemp = new URI(url);
            params = getUrlParameters(urlTemp);

        } catch (Exception e) {
            Log.e(".getUrlParameters " + e.toString());
        }

        return params;
    }

    @NotNull
    public static List<String> fromServiceKeyToBlogKeys(@NotNull Container pContainer, @NotNull String uniqueKey) {
        Service service = getServiceByUniqueKey(pContainer, uniqueKey);
        List<String> blogStrings;

        if (service != null) {
            blogStrings = fromServiceToBlogKeys(service);
        } else {
            blogStrings = new ArrayList<>();
        }
        return blogStrings;
    }

    /**
     * Splits the comma-separated blog keys and drops empty items. For example, a,,b gives [a, b].
     * Surrounding spaces are kept, and a null field gives an empty list.
     */
    @NotNull
    public static List<String> fromServiceToBlogKeys(@NotNull Service pService) {
        List<String> blogStrings = new ArrayList<>();
        String unparsedStrings = pService.blogUniqueKey;
        if (unparsedStrings != null) {
            String[] split = unparsedStrings.split(",");
            if (split.length > 0) {
                for (String s : split) {
                    if (!s.isEmpty()) {
                        blogStrings.add(s);
                    }
                }
            }
        }
        return blogStrings;
    }

    /**
     * Same parsing as fromServiceToBlogKeys, applied to the sport local-edition keys.
     */
    @NotNull
    public static List<String> fromServiceToSportEdizioniLocaliKeys(@NotNull Service pService) {
        List<String> blogStrings = new ArrayList<>();
        String unparsedStrings = pService.sportEdizioniLocaliUniqueKey;
        if (unparsedStrings != null) {
            String[] split = unparsedStrings.split(",");
            if (split.length > 0) {
                for (String s : split) {
                    if (!s.isEmpty()) {
                        blogStrings.add(s);
                    }
                }
            }
        }
        return blogStrings;
    }

    /**
     * Builds the base URL from the scheme, host and path, dropping the query, fragment and port,
     * then lets RetrofitUrl.parseFrom split it. A null service, a missing feed URL, or a parse
     * failure gives null.
     */
    @Nullable
    public static RetrofitUrl fromServiceToRetrofitUrl(Service pService) {
        RetrofitUrl retrofitUrl;
        if (pService == null || pService.sectionFeedUrl == null) {
            retrofitUrl = null;
        } else {
            try {
                URI urlTemp = new URI(pService.sectionFeedUrl);
                // For a feed URL with path /x/feed.json and a max query, only the scheme, host and
                // /x/feed.json are kept. The query parameters are expected to be sent separately
                // as a map from getUrlMapByKey and related methods.
                String baseUrl = urlTemp.getScheme() + "://" + urlTemp.getHost() + urlTemp.getPath();
                retrofitUrl = RetrofitUrl.parseFrom(baseUrl);
            } catch (Exception e) {
                retrofitUrl = null;
                Log.e(".fromServiceToRetrofitUrl " + e.toString());

            }
        }

        return retrofitUrl;
    }

    @Nullable
    public static RetrofitUrl getRetrofitUrlForKey(@NotNull Container pContainer, @NotNull String uniqueKey) {
        Service service = getServiceByUniqueKey(pContainer, uniqueKey);
        RetrofitUrl retrofitUrl = null;
        if (service != null) {
            retrofitUrl = fromServiceToRetrofitUrl(service);
        }

        return retrofitUrl;
    }

    /**
     * Reads the home TV feed's parameters with the max placeholder set to 1. A missing service
     * gives an empty map, not null.
     */
    @Nullable
    public static Map<String, String> getRepubblicaTvMapForHome(@NotNull Container pContainer) {
        return getUrlMapReplacingMax(pContainer, "repubblica_tv", 1);
    }

    /**
     * Returns the feed URL's query parameters unchanged. A missing URL or a parse failure gives an
     * empty map.
     */
    @NotNull
    public static Map<String, String> getUrlMapByKey(@NotNull Service service) {
        Map<String, String> mapParameters = new HashMap<String, String>();
        if (service.sectionFeedUrl != null) {
            try {
                URI urlTemp = new URI(service.sectionFeedUrl);
                mapParameters = getUrlParameters(urlTemp);

            } catch (Exception e) {
                Log.e(".getUrlMapByKey " + e.toString());
            }
        }
        return mapParameters;
    }

    @NotNull
    public static Map<String, String> getUrlMapByKey(@NotNull Container container, @NotNull String uniqueKey) {
        Map<String, String> mapParameters = new HashMap<String, String>();
        Service service = getServiceByUniqueKey(container, uniqueKey);
        if (service != null) {
            if (service.sectionFeedUrl != null) {
                try {
                    URI urlTemp = new URI(service.sectionFeedUrl);
                    mapParameters = getUrlParameters(urlTemp);

                } catch (Exception e) {
                    Log.e(".getUrlMapByKey " + e.toString());
                }
            }
        }
        return mapParameters;
    }

    /**
     * Replaces every literal $max in the feed URL with the number before parsing. With max 1, a
     * query of max=$max becomes max mapped to 1.
     */
    @NotNull
    public static Map<String, String> getUrlMapReplacingMax(@NotNull Container pContainer, @NotNull String uniqueKey, int max) {
        Service service = getServiceByUniqueKey(pContainer, uniqueKey);
        Map<String, String> mapParameters = new HashMap<String, String>();
        if (service != null) {
            if (service.sectionFeedUrl != null) {
                try {
                    URI urlTemp = new URI(service.sectionFeedUrl.replace("$max", String.valueOf(max)));
                    mapParameters = getUrlParameters(urlTemp);

                } catch (Exception e) {
                    Log.e(".getUrlMapReplacingMax " + e.toString());

                }
            }
        }
        return mapParameters;
    }

    @NotNull
    public static Map<String, String> getUrlMapReplacingMax(@NotNull Service service, int max) {
        Map<String, String> mapParameters = new HashMap<String, String>();
        if (service.sectionFeedUrl != null) {
            try {
                URI urlTemp = new URI(service.sectionFeedUrl.replace("$max", String.valueOf(max)));
                mapParameters = getUrlParameters(urlTemp);

            } catch (Exception e) {
                Log.e(".getUrlMapReplacingMax " + e.toString());
            }
        }
        return mapParameters;
    }

    /**
     * Replaces $tag with the URL-encoded tag, so spaces and reserved characters survive the query
     * split. Decoding in getUrlParameters restores the plain tag.
     */
    @NotNull
    public static Map<String, String> getUrlMapReplacingTag(@NotNull Container pContainer, @NotNull String uniqueKey, @NotNull String tag) {
        Service service = getServiceByUniqueKey(pContainer, uniqueKey);
        Map<String, String> mapParameters = new HashMap<String, String>();
        if (service != null) {
            if (service.sectionFeedUrl != null) {
                try {
                    URI urlTemp = new URI(service.sectionFeedUrl.replace("$tag", URLEncoder.encode(tag, "UTF-8")));
                    mapParameters = getUrlParameters(urlTemp);

                } catch (Exception e) {
                    Log.e(".getUrlMapReplacingTag " + e.toString());
                }
            }
        }
        return mapParameters;
    }

    /**
     * Replaces each key text with the string form of its value, in the map's iteration order.
     * Values are not URL-encoded, and a null value becomes the text null. A null or empty feed URL
     * gives an empty map.
     */
    @NotNull
    public static Map<String, String> getUrlMapReplacingStrings(Service service, Map<String, ?> strings) {

        Map<String, String> mapParameters = new HashMap<>();
        if (service != null && !TextUtils.isEmpty(service.sectionFeedUrl)) {
            String finalUrl = service.sectionFeedUrl;
            for (Map.Entry<String, ?> e : strings.entrySet()) {
                finalUrl = finalUrl.replace(e.getKey(), String.valueOf(e.getValue()));
            }
            try {
                URI urlTemp = new URI(finalUrl);
                mapParameters = getUrlParameters(urlTemp);
            } catch (Exception e) {
                Log.e(".getUrlMapReplacingStrings " + e.toString());
            }
        }

        return mapParameters;
    }

    /**
     * Unlike the container overload, this wraps the tag in double quotes before encoding. For
     * example, tag ab becomes %22ab%22 in the URL and decodes to ab with quotes in the map.
     */
    @NotNull
    public static Map<String, String> getUrlMapReplacingTag(@NotNull Service service, @NotNull String tag) {
        Map<String, String> mapParameters = new HashMap<String, String>();
        if (service.sectionFeedUrl != null) {
            try {
                String s = "\"" + tag + "\"";
                URI urlTemp = new URI(service.sectionFeedUrl.replace("$tag", URLEncoder.encode(s, "UTF-8")));
                mapParameters = getUrlParameters(urlTemp);

            } catch (Exception e) {
                Log.e(".getUrlMapReplacingTag " + e.toString());
            }
        }
        return mapParameters;
    }

    /**
     * Replaces $query with the URL-encoded search text before the query string is parsed into a
     * map.
     */
    @NotNull
    public static Map<String, String> getUrlMapReplacingQuery(@NotNull Service service, @NotNull String query) {
        Map<String, String> mapParameters = new HashMap<String, String>();
        if (service.sectionFeedUrl != null) {
            try {
                URI urlTemp = new URI(service.sectionFeedUrl.replace("$query", URLEncoder.encode(query, "UTF-8")));
                mapParameters = getUrlParameters(urlTemp);

            } catch (Exception e) {
                Log.e(".getUrlMapReplacingQuery " + e.toString());

            }
        }
        return mapParameters;
    }

    /**
     * Unlike the other map builders, this returns null when the service, its feed URL or the parse
     * is missing, and it discards exceptions silently. Callers must check for null.
     */
    @Nullable
    public static Map<String, String> getRepubblicaTvMapForSecondRequest(@NotNull Container pContainer) {
        Service service = getServiceByUniqueKey(pContainer, "repubblica_tv_second");
        Map<String, String> mapParameters = null;
        if (service != null) {
            try {
                if (service.sectionFeedUrl != null) {
                    URI urlTemp = new URI(service.sectionFeedUrl);
                    mapParameters = getUrlParameters(urlTemp);
                }

            } catch (Exception e) {
            }
        }
        return mapParameters;
    }

    /**
     * Tracks the web-section opening with the DIGITALE source and a sender code derived from the
     * service key.
     */
    public static void wtTrackSectionWebOpen(Activity activity, WebTrekkUtils.Source source, String analyticsSection, Service service) {
        WebTrekkUtils.trackAction(activity,
                WebTrekkUtils.getAperturaSezioneWeb(activity, WebTrekkUtils.Source.DIGITALE, analyticsSection),
                WebTrekkUtils.getParametersWitnCK10AsLogged(activity, WebTrekkUtils.getMenuSenderCode(service.uniqueKey)));
    }

    /**
     * Opens the screen that matches the drawer item's destination type. Most cases restart
     * RepubblicaFirstLevelDrawerActivity with CLEAR_TOP and SINGLE_TOP flags, so an existing
     * instance is reused, and with a resolver Type in the bundle. Items without a unique key only
     * show a toast.
     */
    public static void openActivityFromMenuClick(@NotNull final Activity activity, @NotNull final DrawerMenuItem item) {
        if (!TextUtils.isEmpty(item.service.uniqueKey)) {
            Bundle bundle = new Bundle();
            Intent intent;
            // Every case below reads drawer_item_key, so it is written once before the switch;
            // some cases write it again with the same value.
            bundle.putString("drawer_item_key", item.service.uniqueKey);
            // The cases differ only in the resolver Type and in whether vaschettaServiceUniqueKey
            // is set. Home, horoscope and weather omit that key, so the receiving screen loads
            // them without a section service.
            switch(item.destinationType) {
                case home:
                    intent = new Intent(activity, RepubblicaFirstLevelDrawerActivity.class);
                    bundle.putString("drawer_item_key", item.service.uniqueKey);
                    bundle.putString("analytics_sender", WebTrekkUtils.getMenuSenderCode(item.service.uniqueKey));
                    bundle.putString("analytics_section", WebTrekkUtils.getSectionCode(item.service.uniqueKey));
                    FirstLevelDataResolver.Type.writeToBundle(bundle, FirstLevelDataResolver.Type.HOME);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                    break;
                case repubblica_plus:
                    intent = new Intent(activity, RepubblicaFirstLevelDrawerActivity.class);
                    bundle.putSerializable("vaschettaServiceUniqueKey", item.service.uniqueKey);
                    bundle.putString("drawer_item_key", item.service.uniqueKey);
                    bundle.putString("analytics_sender", WebTrekkUtils.getMenuSenderCode(item.service.uniqueKey));
                    bundle.putString("analytics_section", WebTrekkUtils.getSectionCode(item.service.uniqueKey));
                    FirstLevelDataResolver.Type.writeToBundle(bundle, FirstLevelDataResolver.Type.R_PLUS);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                    break;
                case oroscopo:
                    intent = new Intent(activity, RepubblicaFirstLevelDrawerActivity.class);
                    bundle.putString("drawer_item_key", item.service.uniqueKey);
                    bundle.putString("analytics_sender", WebTrekkUtils.getMenuSenderCode(item.service.uniqueKey));
                    bundle.putString("analytics_section", WebTrekkUtils.getSectionCode(item.service.uniqueKey));
                    FirstLevelDataResolver.Type.writeToBundle(bundle, FirstLevelDataResolver.Type.OROSCOPO);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                    break;
                case vaschetta_meteo:
                    intent = new Intent(activity, RepubblicaFirstLevelDrawerActivity.class);
                    bundle.putString("drawer_item_key", item.service.uniqueKey);
                    bundle.putString("analytics_sender", WebTrekkUtils.getMenuSenderCode(item.service.uniqueKey));
                    bundle.putString("analytics_section", WebTrekkUtils.getSectionCode(item.service.uniqueKey));
                    FirstLevelDataResolver.Type.writeToBundle(bundle, FirstLevelDataResolver.Type.METEO);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                    break;
                // The photo gallery also sets fotogallery.serviceUniqueKey and uses a fixed
                // analytics section instead of one derived from the key.
                case fotogallery_list:
                    intent = new Intent(activity, RepubblicaFirstLevelDrawerActivity.class);
                    bundle.putSerializable("vaschettaServiceUniqueKey", item.service.uniqueKey);
                    bundle.putSerializable("fotogallery.serviceUniqueKey", item.service.uniqueKey);
                    bundle.putString("drawer_item_key", item.service.uniqueKey);
                    bundle.putString("analytics_sender", WebTrekkUtils.getMenuSenderCode(item.service.uniqueKey));
                    bundle.putString("analytics_section", "FOTOGALLERIE");
                    FirstLevelDataResolver.Type.writeToBundle(bundle, FirstLevelDataResolver.Type.FOTOGALLERY);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                    break;
                case repubblica_tv_list:
                    intent = new Intent(activity, RepubblicaFirstLevelDrawerActivity.class);
                    bundle.putSerializable("vaschettaServiceUniqueKey", item.service.uniqueKey);
                    bundle.putString("drawer_item_key", item.service.uniqueKey);
                    bundle.putString("analytics_sender", WebTrekkUtils.getMenuSenderCode(item.service.uniqueKey));
                    bundle.putString("analytics_section", WebTrekkUtils.getSectionCode(item.service.uniqueKey));
                    FirstLevelDataResolver.Type.writeToBundle(bundle, FirstLevelDataResolver.Type.TV);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                    break;
                case vaschetta:
                    intent = new Intent(activity, RepubblicaFirstLevelDrawerActivity.class);
                    bundle.putSerializable("vaschettaServiceUniqueKey", item.service.uniqueKey);
                    bundle.putString("drawer_item_key", item.service.uniqueKey);
                    bundle.putString("analytics_sender", WebTrekkUtils.getMenuSenderCode(item.service.uniqueKey));
                    bundle.putString("analytics_section", WebTrekkUtils.getSectionCode(item.service.uniqueKey));
                    FirstLevelDataResolver.Type.writeToBundle(bundle, FirstLevelDataResolver.Type.VASCHETTA);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                    break;
                case vaschetta_aperturarullo:
                    intent = new Intent(activity, RepubblicaFirstLevelDrawerActivity.class);
                    bundle.putSerializable("vaschettaServiceUniqueKey", item.service.uniqueKey);
                    bundle.putString("drawer_item_key", item.service.uniqueKey);
                    bundle.putString("analytics_sender", WebTrekkUtils.getMenuSenderCode(item.service.uniqueKey));
                    bundle.putString("analytics_section", WebTrekkUtils.getSectionCode(item.service.uniqueKey));
                    FirstLevelDataResolver.Type.writeToBundle(bundle, FirstLevelDataResolver.Type.APERTURA_RULLO);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                    break;
                case vaschetta_rullo:
                    intent = new Intent(activity, RepubblicaFirstLevelDrawerActivity.class);
                    bundle.putSerializable("vaschettaServiceUniqueKey", item.service.uniqueKey);
                    bundle.putString("drawer_item_key", item.service.uniqueKey);
                    bundle.putString("analytics_sender", WebTrekkUtils.getMenuSenderCode(item.service.uniqueKey));
                    bundle.putString("analytics_section", WebTrekkUtils.getSectionCode(item.service.uniqueKey));
                    FirstLevelDataResolver.Type.writeToBundle(bundle, FirstLevelDataResolver.Type.RULLO);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                    break;
                case vaschetta_fallback:
                    intent = new Intent(activity, RepubblicaFirstLevelDrawerActivity.class);
                    bundle.putSerializable("vaschettaServiceUniqueKey", item.service.uniqueKey);
                    bundle.putString("drawer_item_key", item.service.uniqueKey);
                    bundle.putString("analytics_sender", WebTrekkUtils.getMenuSenderCode(item.service.uniqueKey));
                    bundle.putString("analytics_section", WebTrekkUtils.getSectionCode(item.service.uniqueKey));
                    FirstLevelDataResolver.Type.writeToBundle(bundle, FirstLevelDataResolver.Type.FALLBACK);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                    break;
                case vaschetta_salute:
                    intent = new Intent(activity, RepubblicaFirstLevelDrawerActivity.class);
                    bundle.putSerializable("vaschettaServiceUniqueKey", item.service.uniqueKey);
                    bundle.putString("drawer_item_key", item.service.uniqueKey);
                    bundle.putString("analytics_sender", WebTrekkUtils.getMenuSenderCode(item.service.uniqueKey));
                    bundle.putString("analytics_section", WebTrekkUtils.getSectionCode(item.service.uniqueKey));
                    FirstLevelDataResolver.Type.writeToBundle(bundle, FirstLevelDataResolver.Type.SALUTE);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                    break;
                case vaschetta_spettacoli:
                    intent = new Intent(activity, RepubblicaFirstLevelDrawerActivity.class);
                    bundle.putSerializable("vaschettaServiceUniqueKey", item.service.uniqueKey);
                    bundle.putString("drawer_item_key", item.service.uniqueKey);
                    bundle.putString("analytics_sender", WebTrekkUtils.getMenuSenderCode(item.service.uniqueKey));
                    bundle.putString("analytics_section", WebTrekkUtils.getSectionCode(item.service.uniqueKey));
                    FirstLevelDataResolver.Type.writeToBundle(bundle, FirstLevelDataResolver.Type.SPETTACOLI);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                    break;
                case vaschetta_economia:
                    intent = new Intent(activity, RepubblicaFirstLevelDrawerActivity.class);
                    bundle.putSerializable("vaschettaServiceUniqueKey", item.service.uniqueKey);
                    bundle.putString("drawer_item_key", item.service.uniqueKey);
                    bundle.putString("analytics_sender", WebTrekkUtils.getMenuSenderCode(item.service.uniqueKey));
                    bundle.putString("analytics_section", WebTrekkUtils.getSectionCode(item.service.uniqueKey));
                    FirstLevelDataResolver.Type.writeToBundle(bundle, FirstLevelDataResolver.Type.ECONOMIA);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                    break;
                case vaschetta_sport:
                    intent = new Intent(activity, RepubblicaFirstLevelDrawerActivity.class);
                    bundle.putSerializable("vaschettaServiceUniqueKey", item.service.uniqueKey);
                    bundle.putString("drawer_item_key", item.service.uniqueKey);
                    bundle.putString("analytics_sender", WebTrekkUtils.getMenuSenderCode(item.service.uniqueKey));
                    bundle.putString("analytics_section", WebTrekkUtils.getSectionCode(item.service.uniqueKey));
                    FirstLevelDataResolver.Type.writeToBundle(bundle, FirstLevelDataResolver.Type.SPORT);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                    break;
                // Local editions use EDIZIONI_LOCALI_SUFFIX for the sender code, so all editions
                // share one sender. The section code still comes from the specific key.
                case vaschetta_el:
                    intent = new Intent(activity, RepubblicaFirstLevelDrawerActivity.class);
                    bundle.putSerializable("vaschettaServiceUniqueKey", item.service.uniqueKey);
                    bundle.putString("drawer_item_key", item.service.uniqueKey);
                    bundle.putString("analytics_sender", WebTrekkUtils.getMenuSenderCode(EDIZIONI_LOCALI_SUFFIX));
                    bundle.putString("analytics_section", WebTrekkUtils.getSectionCode(item.service.uniqueKey));
                    FirstLevelDataResolver.Type.writeToBundle(bundle, FirstLevelDataResolver.Type.EDIZIONI_LOCALI);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                    break;
                // Web sections open in an external browser. With a referrer URL, tracking waits
                // for KruxManager's asynchronous response and prefers its section path. A null
                // response tracks nothing. Without a referrer URL, tracking uses the local section
                // code straight away.
                case webview:
                    final String analyticsSection = WebTrekkUtils.getSectionCode(item.service);
                    if (!TextUtils.isEmpty(item.service.getReferrerUrl())) {
                        KruxManager kruxManager = new KruxManager(activity, RepubblicaApplication.getInstance().getContainer().KruxConfig);
                        kruxManager.setListener(new KruxManager.KruxListener() {
                            @Override
                            public void onPathReceived(KruxResponse response) {
                                if (response != null) {
                                    if (!TextUtils.isEmpty(response.getSectionForSource())) {
                                        wtTrackSectionWebOpen(activity, WebTrekkUtils.Source.DIGITALE, response.getSectionTrackingPath(), item.service);
                                        KruxUtils.trackEvent(KruxUtils.Scope.WEBCOMPATIBLE, response.getSectionRawPath(), "homepage_sezione");
                                    } else {
                                        wtTrackSectionWebOpen(activity, WebTrekkUtils.Source.DIGITALE, analyticsSection, item.service);
                                        KruxUtils.trackEvent(KruxUtils.Scope.APPSPECIFIC, analyticsSection, "homepage_sezione");
                                    }
                                }
                            }
                        });
                        kruxManager.getKruxUrl(item.service.getReferrerUrl());
                    } else {
                        wtTrackSectionWebOpen(activity, WebTrekkUtils.Source.DIGITALE, analyticsSection, item.service);
                        KruxUtils.trackEvent(KruxUtils.Scope.APPSPECIFIC, analyticsSection, "homepage_sezione");
                    }
                    // The browser intent starts immediately, before any asynchronous tracking
                    // callback. The feed URL gets WebTrekkUtils' tracking suffix appended, and the
                    // default browser is set as the component when one is found.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.service.sectionFeedUrl + WebTrekkUtils.getWebViewsTrackUrl(activity, item.service.sectionFeedUrl, "")));
                    ComponentName componentName = RepubblicaApplication.getDefaultBrowser(activity, item.service.sectionFeedUrl + WebTrekkUtils.getWebViewsTrackUrl(activity, item.service.sectionFeedUrl, ""));
                    if (componentName != null) {
                        browserIntent.setComponent(componentName);
                    } else {
                        Log.e("BROWSER", "no browser found");
                    }
                    activity.startActivity(browserIntent);
                    break;
                default:
                    break;

            }
            // Any caller other than the drawer activity is closed, including after the default
            // case, so the back stack does not keep intermediate screens.
            if (!(activity instanceof RepubblicaFirstLevelDrawerActivity)) {
                activity.finish();
            }
        } else {
            Toast.makeText(activity, "Coming soon...", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Concatenates the lists in the map's value iteration order. For a HashMap that order is not
     * the insertion order.
     */
    @NotNull
    public static <T> List<T> mergeToList(@NotNull Map<?, List<T>> map) {
        ArrayList<T> newList = new ArrayList<>();
        for (List<T> list: map.values()) {
            newList.addAll(list);
        }
        return newList;
    }

    /**
     * Prefers the vaschetta title and falls back to the section name when it is empty. The result
     * is passed through HTML rendering, so entities become plain characters.
     */
    public static String getVaschettaTitle(@NotNull Service service) {
        String returnTitle = service.sectionVaschetta;

        if (TextUtils.isEmpty(returnTitle)) {
            returnTitle = service.section;
        }
        returnTitle = Html.fromHtml(returnTitle).toString();
        return returnTitle;
    }

    /**
     * Looks up a service by key, ignoring case, first among the services and then among the local
     * editions. The first match wins, and a null container gives null.
     */
    @Nullable
    public static Service getServiceByUniqueKey(Container pContainer, @NotNull String uniqueKey) {
        Service returnedService = null;
        if (pContainer != null) {
            Collection<Service> services = pContainer.getServices();
            for (Service service: services) {
                if (service != null) {
                    if (service.uniqueKey.equalsIgnoreCase(uniqueKey)) {
                        returnedService = service;
                        break;
                    }
                }
            }
            if (returnedService == null) {
                Collection<Service> edizioniLocali = pContainer.getEdizioniLocali();
                for (Service service: edizioniLocali) {
                    if (service != null) {
                        if (service.uniqueKey.equalsIgnoreCase(uniqueKey)) {
                            returnedService = service;
                            break;
                        }
                    }
                }
            }
        }
        return returnedService;
    }

    @Nullable
    public static Service getServiceByReferrerUrl(Container pContainer, @NotNull String url) {
        Service returnedService;
        if (pContainer == null) {
            returnedService = null;
        } else {

            if (!TextUtils.isEmpty(url)) {
                url = url.replace("https://", "");
                url = url.replace("http://", "");
                if (url.endsWith("/")) {
                    url = url.substring(0, url.length() - 1);
                }
                Collection<Service> services = pContainer.getServices();
                for (Service service: services) {
                    if (service != null) {
                        if (!TextUtils.isEmpty(service.getReferrerUrl())) {
                            String referrerUrl = service.getReferrerUrl();
                            referrerUrl = referrerUrl.replace("https://", "");
                            referrerUrl = referrerUrl.replace("http://", "");
                            if (referrerUrl.endsWith("/")) {
                                referrerUrl = referrerUrl.substring(0, referrerUrl.length() - 1);
                            }
                            if (referrerUrl.equals(url)) {
                                return service;
                            }
                        }
                    }
                }

                Collection<Service> edizioniLocali = pContainer.getEdizioniLocali();
                for (Service service : edizioniLocali) {
                    if (!TextUtils.isEmpty(service.getReferrerUrl())) {
                        String referrerUrl = service.getReferrerUrl();
                        referrerUrl = referrerUrl.replace("https://", "");
                        referrerUrl = referrerUrl.replace("http://", "");
                        if (referrerUrl.endsWith("/")) {
                            referrerUrl = referrerUrl.substring(0, referrerUrl.length() - 1);
                        }
                        if (referrerUrl.equals(url)) {
                            return service;
                        }
                    }
                }
            }


            returnedService = null;
        }
        return returnedService;
    }

    /**
     * Passes a null map, so the hash equals the RetrofitUrl's own hashCode.
     */
    public static int generateUrlHashCode(@NotNull RetrofitUrl retrofitUrl) {
        return generateUrlHashCode(retrofitUrl, null);
    }

    /**
     * Adds 31 times each extra argument's hashCode. Addition does not depend on order, so
     * arguments (a, b) and (b, a) give the same key. A null argument throws.
     */
    public static int generateUrlHashCode(@NotNull RetrofitUrl retrofitUrl
                                        , @Nullable Map<String, String> mapParameter
                                            , Object... arguments) {
        int hash = generateUrlHashCode(retrofitUrl, mapParameter);
        for (Object objs: arguments) {
            hash += objs.hashCode() * 31;
        }
        return hash;
    }

    /**
     * A null or empty map leaves the URL hash unchanged. Otherwise it adds 17 times the map's
     * hash, and Map.hashCode does not depend on order, so the same parameters in any order give
     * the same key.
     */
    public static int generateUrlHashCode(@NotNull RetrofitUrl retrofitUrl, @Nullable Map<String, String> mapParameters) {

        int hashCode;
        if (mapParameters == null || mapParameters.isEmpty()) {
            hashCode = retrofitUrl.hashCode();
        } else {
            hashCode = retrofitUrl.hashCode() + mapParameters.hashCode() * 17;
        }
        return hashCode;
    }

    /**
     * Reads the stream as UTF-8 and ends every line with a newline, including the last one. The
     * input stream is closed in all cases.
     */
    public static String convertStreamToString(java.io.InputStream is) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String line;
        StringBuilder sb = new StringBuilder();
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Takes the title and URL from the first anchor in the element and the author from the first
     * element with class author. Fields with no match stay at HtmlArticle's defaults.
     */
    @NotNull
    public static HtmlArticle parseHtmlArticle(@NotNull Element element) {
        HtmlArticle ra = new HtmlArticle();
        Elements els = element.getElementsByTag("a");
        if (!els.isEmpty()) {
            Element a = els.get(0);
            ra.title = a.text();
            ra.url = a.attr("href");
        }
        els = element.getElementsByClass("author");
        if (!els.isEmpty()) {
            ra.author = els.get(0).text();
        }
        return ra;
    }

    /**
     * Builds a header-only Article for a right-column box, using the headerBoxColonnaDestra
     * layout.
     */
    public static Article createBoxColonnaDxHeader(@NotNull BoxColonnaDx boxColonnaDx) {
        return new ArticleBuilder()
                .vaschettaHeader(Header.createHeader(boxColonnaDx))
                .layout(LayoutType.headerBoxColonnaDestra)
                .createArticle();

    }

    /**
     * Lists the layouts that act as section headers. It includes overflow and repubblicaTv, whose
     * names do not start with header, so callers treat them as headers too.
     */
    @NotNull
    public static Boolean isHeaderLayoutType(LayoutType layoutType) {
        return layoutType == LayoutType.headerTipology
                || layoutType == LayoutType.headerEdizioniLocali
                || layoutType == LayoutType.repubblicaTv
                || layoutType == LayoutType.headerBlog
                || layoutType == LayoutType.headerBlogForHome
                || layoutType == LayoutType.headerOroscopo
                || layoutType == LayoutType.headerRubriche
                || layoutType == LayoutType.headerOpinioni
                || layoutType == LayoutType.headerBoxColonnaDestra
                || layoutType == LayoutType.headerFotogallery
                || layoutType == LayoutType.headerVideogallery
                || layoutType == LayoutType.headerEdizioniLocaliSport
                || layoutType == LayoutType.overflow
                || layoutType == LayoutType.headerVideoDynamic
                || layoutType == LayoutType.headerRepubblicaTvCopertina
                || layoutType == LayoutType.headerClassifiche
                || layoutType == LayoutType.headerRisultatiPartite
                || layoutType == LayoutType.headerRisultatiDirette
                || layoutType == LayoutType.headerUltimora
                || layoutType == LayoutType.headerKeywords;
    }

    /**
     * Resolves each right-column box's key against the container's services, in box order. Boxes
     * with no key or an unknown key are skipped. The result cannot be modified.
     */
    @NotNull
    public static Collection<Service> boxColonnaDestraServices(@NotNull Container container, @NotNull Service service) {
        ArrayList<Service> bcdServices = new ArrayList<>();
        Map<String, Service> servicesByUniqueKey = container.getServicesByUniqueKey();
        for (BoxColonnaDx bcd : service.getBoxColonnaDxes()) {
            if (bcd.uniqueKey != null) {
                Service bcdService = servicesByUniqueKey.get(bcd.uniqueKey);
                if (bcdService != null) {
                    bcdServices.add(bcdService);
                }
            }
        }
        return Collections.unmodifiableCollection(bcdServices);
    }

    /**
     * Builds a string of the form app-name/version (Android/release). A missing versionName leaves
     * the version empty, and an exception while reading package info gives an empty string.
     */
    public static String getUserAgent(Context ctx) {
        PackageInfo pInfo;
        String returnedUserAgent = "";
        try {
            pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            String versionApp = "";
            if (!TextUtils.isEmpty(pInfo.versionName)) {
                versionApp = pInfo.versionName;
            }
            returnedUserAgent = "Repubblica/" + versionApp + " (Android/" + Build.VERSION.RELEASE + ")";

        } catch (Exception e) {
        }
        return returnedUserAgent;
    }

    /**
     * Gallery checks are substring matches on the key, so any key containing fotogallery or
     * videogallery qualifies.
     */
    @NotNull
    public static Boolean isFotogallery(@NotNull Service service) {
        return service.uniqueKey.contains("fotogallery");
    }
    @NotNull
    public static Boolean isFotogallery(@NotNull String serviceKey) {
        return serviceKey.contains("fotogallery");
    }

    @NotNull
    public static Boolean isVideogallery(@NotNull Service service) {
        return service.uniqueKey.contains("videogallery");
    }
    @NotNull
    public static Boolean isVideogallery(@NotNull String serviceKey) {
        return serviceKey.contains("videogallery");
    }

    /**
     * Local editions are recognised by the el_ prefix. A null service or an empty key gives false,
     * while isSport and isBlog use substring matches instead.
     */
    public static Boolean isEdizioniLocali(Service service) {
        if (service == null) {
            return false;
        } else if (TextUtils.isEmpty(service.uniqueKey)) {
            return false;
        } else {
            return service.uniqueKey.startsWith("el_");
        }
    }

    public static Boolean isSport(Service service) {
        if (service == null) {
            return false;
        } else if (TextUtils.isEmpty(service.uniqueKey)) {
            return false;
        } else {
            return service.uniqueKey.contains("sport");
        }
    }

    public static Boolean isBlog(Service service) {
        if (service == null) {
            return false;
        } else if (TextUtils.isEmpty(service.uniqueKey)) {
            return false;
        } else {
            return service.uniqueKey.contains("blog");
        }
    }

    /**
     * Builds a RetrofitUrl from host and path, always with the http scheme and no query. If URI
     * parsing fails, the raw string is used with the custom scheme swapped for http. Null or empty
     * input gives null.
     */
    @Nullable
    public static RetrofitUrl fromDetailUrlToRetrofitUrl(@Nullable String completeUrl) {
        RetrofitUrl url = null;
        if (completeUrl != null && !completeUrl.isEmpty()) {
            String baseUrl;
            try {
                URI urlTemp = new URI(completeUrl);
                baseUrl = urlTemp.getHost() + urlTemp.getPath();
                if (!baseUrl.contains("http://")) {
                    baseUrl = "http://" + baseUrl;
                }

            } catch (Exception e) {
                baseUrl = completeUrl.replace("repubblica://", "http://");
            }
            // Trailing /1/: the last two characters are cut, so a path ending /a/b/1/ becomes base
            // /a/b/ with content.json. Trailing slash: the slash is dropped, giving /a/b with
            // content.json. Otherwise content.json is appended if absent, and the string is split
            // at its last slash.
            if (baseUrl.endsWith("/1/")) {
                baseUrl = baseUrl.substring(0, baseUrl.length() - 2);
                url = new RetrofitUrl(baseUrl, "content.json");
            } else if (baseUrl.endsWith("/")) {
                baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
                url = new RetrofitUrl(baseUrl, "content.json");
            } else {
                if (!baseUrl.contains("content.json")) {
                    baseUrl = baseUrl + "/content.json";
                }
                int lastPos = baseUrl.lastIndexOf("/");
                url = new RetrofitUrl(baseUrl.substring(0, lastPos), baseUrl.substring(lastPos + 1));
            }
        }


        return url;
    }

    /**
     * Rewrites the desktop www root, for both http and https, to the mobile pocket path, keeping
     * the scheme. URLs on other hosts come back unchanged.
     */
    public static String convertWebToMobileUrl(String url) {
        if (url.contains("http://www.repubblica.it/") || url.contains("https://www.repubblica.it/")) {
            url = url.replace("http://www.repubblica.it/", "http://m.repubblica.it/mobile/r/pocket/");
            url = url.replace("https://www.repubblica.it/", "https://m.repubblica.it/mobile/r/pocket/");
        }
        return url;
    }

    /**
     * Null or empty input becomes an empty string. Otherwise the custom scheme is swapped for
     * http.
     */
    public static String convertRepubblicaUrlToWeb(String url) {
        if (TextUtils.isEmpty(url)) {
            url = "";
        } else if (url.contains("repubblica://")){
            url = url.replace("repubblica://", "http://");
        }
        return url;
    }

    /**
     * For example, a tag in the search category gives the key tag_search.
     */
    public static String fromTagToServiceUniqueKey(Tag tag) {
        return "tag_" + tag.category.name();
    }

    /**
     * Logs the search with a type mapped from the tag category (search maps to topic), then opens
     * TagListActivity with the whole Tag serialized in the bundle.
     */
    public static void openActivityFromTagClick(@NotNull Activity activity, @NotNull Tag tag) {
        AnswersUtils.SearchType type = AnswersUtils.SearchType.none;
        switch (tag.category) {
            case none:
                type = AnswersUtils.SearchType.none;
                break;
            case search:
                type = AnswersUtils.SearchType.topic;
                break;
            case protagonist:
                type = AnswersUtils.SearchType.protagonist;
                break;
        }
        AnswersUtils.logSearch(tag.string, type);
        Intent intent = new Intent(activity, TagListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("tagSearchTag", tag);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Counts only the standard story layouts. Comment and share counts are filled in only for
     * these.
     */
    public static boolean isAnArticle(Article article) {
        return article.layout == LayoutType.large
                || article.layout == LayoutType.small
                || article.layout == LayoutType.large_play
                || article.layout == LayoutType.small_play
                || article.layout == LayoutType.fotogallery
                || article.layout == LayoutType.articleGallery;
    }

    /**
     * Matches the three results layouts that filterScoreArticles keeps.
     */
    public static boolean isScoreArticle(Article article) {
        return article.layout == LayoutType.risultatiList
                || article.layout == LayoutType.risultatiPartite
                || article.layout == LayoutType.risultatiDirette;
    }

    public static boolean isEasterEgg(Article article) {
        return article.layout == LayoutType.BoccaBlog;
    }

    /**
     * Returns null when the service has no feed URL. Otherwise it builds a BoccaBlog card whose
     * content URL is the feed URL. The optional blog supplies the text, the image and top-crop
     * scaling.
     */
    @Nullable
    public static Article createBoccaArticle(@NotNull Service webViewService, @Nullable Bloooog boccaBlog) {
        ArticleBuilder builder = new ArticleBuilder();

        Article article = null;
        if (webViewService.sectionFeedUrl != null) {

            builder.contentUrl(webViewService.sectionFeedUrl);
            builder.layout(LayoutType.BoccaBlog);
            if (boccaBlog != null) {

                // The author is set as the title first, and the blog's own title, when present,
                // overwrites it. So the author shows only when the title is empty.
                if (!TextUtils.isEmpty(boccaBlog.author)) {
                    String title = boccaBlog.author;
                    builder.title(title);
                }
                if (!TextUtils.isEmpty(boccaBlog.title)) {
                    builder.title(boccaBlog.title);
                }
                if (!TextUtils.isEmpty(boccaBlog.image)) {
                    builder.imageUrl(boccaBlog.image);
                }
                builder.imageScaleType(ImageScaleType.topCrop);
            }
            article = builder.createArticle();
        }
        return article;
    }

    /**
     * Wraps a copy of the articles, with the bocca article appended last, in an articleGallery
     * titled IN EVIDENZA. A null bocca article is appended as a null element.
     */
    @NotNull
    public static Article createInEvidenzaArticle(List<Article> articles, Article boccaArticle) {
        ArticleBuilder builder = new ArticleBuilder();
        List<Article> subArticles = new ArrayList<>(articles);
        subArticles.add(boccaArticle);
        builder.title("IN EVIDENZA");
        builder.layout(LayoutType.articleGallery);

        builder.subArticles(subArticles);
        return builder.createArticle();
    }

    /**
     * Parses the feed URL's query and then makes sure max and skip are present. Even when parsing
     * fails, the empty map receives them, so max 20 gives max mapped to 20 and skip mapped to 0.
     */
    @NotNull
    public static Map<String, String> getUrlMapByKeyAddMaxParam(@NotNull Service service, int numberOfMax) {
        Map<String, String> mapParameters = new HashMap<String, String>();
        if (service.sectionFeedUrl != null) {
            try {
                URI urlTemp = new URI(service.sectionFeedUrl);
                mapParameters = getUrlParameters(urlTemp);

            } catch (URISyntaxException e) {
                Log.e(".getUrlMapByKeyAddMaxParam " + e.toString());

            } catch (UnsupportedEncodingException e) {
                Log.e(".getUrlMapByKeyAddMaxParam " + e.toString());

            }
            mapParameters = addMaxToParameters(mapParameters, numberOfMax);
        }
        return mapParameters;
    }

    /**
     * Changes the given map in place and never overwrites existing values. For example, max 10
     * stays 10 when 20 is passed, and skip defaults to 0.
     */
    @NotNull
    public static Map<String, String> addMaxToParameters(@NotNull Map<String, String> params, int numberOfMax) {
        if (!params.containsKey("max")) {
            params.put("max", (String.valueOf(numberOfMax)));
        }
        if (!params.containsKey("skip")) {
            params.put("skip", "0");
        }
        return params;
    }

    /**
     * Indexes teams by id. A duplicate id keeps the later team.
     */
    public static Map<String, Squadra> squadraMapById(@NotNull List<Squadra> squadraList) {
        Map<String, Squadra> map = new HashMap<String, Squadra>();
        for (Squadra squadra : squadraList) {
            map.put(squadra.squadraId, squadra);
        }
        return map;
    }

    /**
     * Treats -1 and 0 alike as nothing to show. With 3 shares and 0 comments, the container and
     * share views are visible and the comment views are hidden. With both counts empty, only the
     * container is hidden.
     */
    public static void setShareCommentViews(View container, TextView shareNumber, TextView commentNumber, ImageView shareImage, ImageView commentImage, int shareCount, int commentCount) {
        if ((shareCount == -1 || shareCount == 0) && (commentCount == -1 || commentCount == 0)) {
            container.setVisibility(View.GONE);
        } else {
            if (shareCount == -1 || shareCount == 0) {
                shareNumber.setVisibility(View.GONE);
                shareImage.setVisibility(View.GONE);
            } else {
                shareNumber.setText(String.valueOf(shareCount));
                shareNumber.setVisibility(View.VISIBLE);
                shareImage.setVisibility(View.VISIBLE);
            }

            if (commentCount == -1 || commentCount == 0) {
                commentNumber.setVisibility(View.GONE);
                commentImage.setVisibility(View.GONE);
            } else {
                commentNumber.setText(String.valueOf(commentCount));
                commentNumber.setVisibility(View.VISIBLE);
                commentImage.setVisibility(View.VISIBLE);
            }
            container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills counts in every list of the map in place and returns the same map, so calls can be
     * chained.
     */
    public static Map<?, List<Article>> fillArticleMapWithCommentCount(Map<?, List<Article>> map, KeyProcessor<String, Integer> keyProcessor) {
        if (!map.isEmpty()) {
            for (List<Article> articles : map.values()) {
                Functions.fillArticleListWithCommentCount(articles, keyProcessor);
            }
        }
        return map;
    }
    public static Map<?, List<Article>> fillArticleMapWithShareCount(Map<?, List<Article>> map, KeyProcessor<String, Integer> keyProcessor) {
        if (!map.isEmpty()) {
            for (List<Article> articles : map.values()) {
                Functions.fillArticleListWithShareCount(articles, keyProcessor);
            }
        }
        return map;
    }

    /**
     * Sets the count on standard articles that have a unique URL, then recurses into their
     * sub-articles. Other layouts are skipped together with their children. The same list is
     * returned.
     */
    public static List<Article> fillArticleListWithCommentCount(List<Article> articles, KeyProcessor<String, Integer> keyProcessor) {
        for (Article article: articles) {
            if (isAnArticle(article)) {
                if (!TextUtils.isEmpty(article.uniqueUrl)) {
                    article.commentTotalCount = keyProcessor.get(article.uniqueUrl);
                }
                if (!article.subArticles.isEmpty()) {
                    fillArticleListWithCommentCount(article.subArticles, keyProcessor);
                }
            }
        }
        return articles;
    }
    public static List<Article> fillArticleListWithShareCount(List<Article> articles, KeyProcessor<String, Integer> keyProcessor) {
        for (Article article: articles) {
            if (isAnArticle(article)) {
                if (!TextUtils.isEmpty(article.uniqueUrl)) {
                    article.shareTotalCount = keyProcessor.get(article.uniqueUrl);
                }
                if (!article.subArticles.isEmpty()) {
                    fillArticleListWithShareCount(article.subArticles, keyProcessor);
                }
            }
        }
        return articles;
    }

    /**
     * Copies the match fields one to one, with no null handling.
     */
    public static SportInfo fromRisultatoToSportInfo(Risultato risultato) {
        SportInfoBuilder builder = new SportInfoBuilder();
        builder.teamHomeName(risultato.getNomeCasa());
        builder.teamAwayName(risultato.getNomeFuori());
        builder.goalsTeamHome(risultato.getGolCasa());
        builder.goalsTeamAway(risultato.getGolFuori());
        builder.matchDate(risultato.getDataEvento());
        builder.matchTime(risultato.getOraEvento());
        builder.liveId(risultato.getIdDiretta());
        builder.liveStatus(risultato.getStato());
        return builder.build();
    }
    /**
     * Replaces each null string field except the event with an empty string, so the LiveMatch
     * receives no null for them.
     */
    public static LiveMatch fromDirettaToLiveMatch(Diretta diretta) {
        LiveMatchBuilder builder = new LiveMatchBuilder();
        builder.matchEvent(diretta.evento);
        String liveId = diretta.idDiretta != null ? diretta.idDiretta : "";
        builder.liveId(liveId);
        String minute = diretta.minuto != null ? diretta.minuto : "";
        builder.minute(minute);
        String sportType = diretta.sport != null ? diretta.sport : "";
        builder.sportType(sportType);
        String half = diretta.tempo != null ? diretta.tempo : "";
        builder.half(half);
        String commentary = diretta.testo != null ? diretta.testo : "";
        builder.commentary(commentary);
        return builder.createLiveMatch();

    }
    /**
     * With an order list, only the keys named in it are included, in that order; map keys that are
     * missing from the order list are dropped. Without one, the map's iteration order is used.
     */
    @NotNull
    public static <T> List<T> mergeAndOrderListMap(@NotNull Map<?, List<T>> listMap, @Nullable List<?> order) {
        List<T> articles = new ArrayList<T>();
        if (order != null) {
            for (Object section : order) {
                List<T> list = listMap.get(section);
                if (list != null) {
                    articles.addAll(list);
                }
            }
        } else {
            for (Map.Entry<?, List<T>> e: listMap.entrySet()) {
                articles.addAll(e.getValue());
            }
        }
        return articles;
    }

    /**
     * Keeps only the results layouts, in their original order.
     */
    @NotNull
    public static List<Article> filterScoreArticles(List<Article> articleList) {
        List<Article> newList = new ArrayList<>();
        for (Article article : articleList) {
            if (isScoreArticle(article)) {
                newList.add(article);
            }
        }
        return newList;
    }

    /**
     * Removes the results that report themselves empty and keeps the order of the rest.
     */
    @NotNull
    public static List<Risultato> filterEmpty(List<Risultato> risutatoList) {
        List<Risultato> newList = new ArrayList<>();
        for (Risultato risultato : risutatoList) {
            if (!risultato.isEmpty()) {
                newList.add(risultato);
            }
        }
        return newList;

    }

    /**
     * Parses each event date as day/month/year and keeps the results on the same calendar day as
     * selectedDate. Empty or unparseable dates are skipped without an error.
     */
    @NotNull
    public static List<Risultato> filterbyDate(List<Risultato> risutatoList, Calendar selectedDate) {
        List<Risultato> newList = new ArrayList<>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        for (Risultato risultato : risutatoList) {
            if (!TextUtils.isEmpty(risultato.getDataEvento())) {
                Date date = null;
                try {
                    date = dateFormat.parse(risultato.getDataEvento());
                } catch (ParseException e) {
                }
                if (date != null) {
                    Calendar risultatoDate = new GregorianCalendar();
                    risultatoDate.setTime(date);
                    if (risultatoDate.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR)
                            && risultatoDate.get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH)
                            && risultatoDate.get(Calendar.DAY_OF_MONTH) == selectedDate.get(Calendar.DAY_OF_MONTH)) {
                        newList.add(risultato);
                    }
                }
                
            }
        }

        return newList;

    }

    /**
     * nextInt(9001) gives 0 to 9000, so the result ranges from 1000 to 10000 inclusive and has
     * four or five digits.
     */
    @NotNull
    public static String generateAdvRandomNumber() {
        String returnNumber;
        Random random = new Random();
        int min = 1000;
        returnNumber = String.valueOf(random.nextInt(9001) + min);
        return returnNumber;
    }

    public static View addPlaceholderView(Context context, ViewGroup rootView) {
        return addPlaceholderView(context, rootView, false);
    }

    /**
     * Adds an empty full-width FrameLayout with a generated id, so fragments can be attached to
     * it. At the top it goes in at index 0. With bottom set it goes in at childCount-1, which is
     * before the current last child. An empty root gets -1, which adds at the end.
     */
    public static View addPlaceholderView(Context context, ViewGroup rootView, boolean bottom) {
        FrameLayout f1 = new FrameLayout(context);
        FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        f1.setLayoutParams(layoutparams);
        int id = RepubblicaApplication.getInstance().generateViewId();
        f1.setId(id);
        rootView.addView(f1, bottom ? rootView.getChildCount() - 1 : 0);

        return f1;
    }

    /**
     * Maps the active network to the application's WIFI or MOBILE constant. No active network, or
     * any other type such as ethernet, counts as not connected.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return RepubblicaApplication.TYPE_WIFI;

            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return RepubblicaApplication.TYPE_MOBILE;
        }
        return RepubblicaApplication.TYPE_NOT_CONNECTED;
    }

    /**
     * Decodes the bytes and rewrites them as JPEG at quality 100 to a file named after the
     * position in internal storage, overwriting any earlier file. Errors are logged, and the File
     * is returned either way.
     */
    public static File getImageFromByteArray(Context context, byte[] imageInBytes, int position) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageInBytes, 0, imageInBytes.length);
        File filesDir = context.getFilesDir();
        File imageFile = new File(filesDir, position + ".jpg");
        OutputStream os = null;
        try {
            os = new FileOutputStream(imageFile);
             bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
             os.flush();
             os.close();
        }
        catch (Exception e) {
            android.util.Log.e("Functions", "Error writing bitmap", e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    android.util.Log.e("Functions", "Error closing stream", e);
                }
            }
        }
        return imageFile;
    }

    /**
     * Collects device, locale and app-version fields for the login request. An exception while
     * reading them is swallowed, keeping the fields set before it. The result is logged as JSON.
     */
    public static LoginParams getLoginMapParams(Context context) {
        LoginParams params = new LoginParams();
        PackageInfo pInfo;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int versionApp = pInfo.versionCode;
            params.app_id = "it.milato.larepubblica.android";
            params.app_version = "" + versionApp;
            params.lang = Locale.getDefault().getLanguage();
            params.time_zone = TimeZone.getDefault().getDisplayName();
            params.dev_type = android.os.Build.MODEL;
            params.idfa = RepubblicaApplication.getIdfa();
            params.os_version = Build.VERSION.RELEASE;
            params.dev_id = RepubblicaApplication.getInstance().deviceId;
            params.os_name = "Android";
            params.hash = RepubblicaApplication.getInstance().deviceIdHash;
            // A connection status of 2 is reported as wifi, and every other value as mobile.
            params.connection_type = RepubblicaApplication.getInstance().connectionStatus == 2 ? "wifi" : "mobile";


        } catch(Exception e){

        }

        Log.d("JSON", new Gson().toJson(params));

        return params;

    }

    /**
     * Starts from the login fields and adds the Parse device token encoded as Base64 without line
     * breaks, when one is stored.
     */
    public static RegisterParams getRegisterMapParams(Context context, String apnUrl) {

        RegisterParams registerParams;

        registerParams = RegisterParams.initWithLoginParams(Functions.getLoginMapParams(context));

        ParseInstallation parseInstallation = ParseInstallation.getCurrentInstallation();
        if (parseInstallation != null) {
            String token = parseInstallation.getString("deviceToken");
            if (!TextUtils.isEmpty(token)) {
                registerParams.token = new String(Base64.encode(token.getBytes(), Base64.NO_WRAP));
            }
        }

        if (!TextUtils.isEmpty(apnUrl)) {
            // The push environment is test when the URL contains test-, and production otherwise.
            // An empty URL leaves the field unset.
            registerParams.aps_environment = apnUrl.contains("test-") ? "test" : "production";
        }

        registerParams.push_params = new HashMap<>();
        registerParams.push_params.put("sms", true);
        // This overrides the time zone set by getLoginMapParams: the registration sends the zone
        // ID rather than its display name.
        registerParams.time_zone = TimeZone.getDefault().getID();

        return registerParams;
    }

    /**
     * Copies the profile's promo, product, hash and subscription values onto the current Parse
     * installation, with null or empty strings replaced by empty strings and a missing
     * authorization treated as false. It then saves in the background. A null profile does
     * nothing.
     */
    public static void sendInfoToParse(@Nullable UserProfile userProfile) {
        if (userProfile != null) {
            String promoId = userProfile.promo_id;
            promoId = TextUtils.isEmpty(promoId) ? "" : promoId;
            String productId = userProfile.product_id;
            productId = TextUtils.isEmpty(productId) ? "" : productId;
            String hashId = "";
            if (userProfile.profile != null) {
                hashId = userProfile.profile.hash_id;
                hashId = TextUtils.isEmpty(hashId) ? "" : hashId;

            }
            Boolean authorization = false;
            if (userProfile.authorization != null) {
                authorization = userProfile.authorization ? true : false;
            }
            ParseInstallation installation = ParseInstallation.getCurrentInstallation();
            installation.put("promo_id", promoId);
            installation.put("product_id", productId);
            installation.put("hash_id", hashId);
            installation.put("subscribed", authorization);
            installation.put("uuid", RepubblicaApplication.getInstance().deviceId);
            installation.put("osVersion", RepubblicaApplication.getAndroidVersion());
            installation.saveInBackground();

        }
    }

    /**
     * Compares the hash stored on the installation with the profile's hash. No stored hash counts
     * as a change. A profile without a profile section is compared as an empty string, so it also
     * counts as changed.
     */
    public static boolean checkIfUserProfileChanged(UserProfile userProfile) {
        String hashId = ParseInstallation.getCurrentInstallation().getString("hash_id");
        boolean userHasChanged;
        if (TextUtils.isEmpty(hashId)) {
            userHasChanged = true;
        } else {
            String newHashId = "";
            if (userProfile.profile != null && !TextUtils.isEmpty(hashId)) {
                newHashId = userProfile.profile.hash_id;
            }

            userHasChanged = !hashId.equals(newHashId);

        }
        return userHasChanged;
    }

    /**
     * The cache key and the request URL come from the same URL and parameters. Identical requests
     * therefore share a key, and the handle carries the full encoded URL.
     */
    @NotNull
    public static <RESULT> it.milato.repubblica.it.android.spice.RequestHandle<RESULT> fromRetrofitUrl(
            @NotNull SpiceRequest<RESULT> request,
            @NotNull Class<RESULT> clazz,
            @NotNull RetrofitUrl url, @NotNull Map<String, String> params) {

        return new it.milato.repubblica.it.android.spice.RequestHandle<>(
                request, Functions.generateUrlHashCode(url, params)
                , clazz
                , Functions.encodeRetrofitUrlAndParams(url, params)
        );
    }

    /**
     * Form-encodes the parameters in the map's iteration order using Retrofit's form writer and
     * joins them with ampersands. For example, q with value a b becomes q=a+b. An I/O error gives
     * an empty string.
     */
    @NotNull
    public static String encodeParams(@NotNull Map<String, String> params) {
        String encodedString = "";
        FormUrlEncodedTypedOutput fe = new FormUrlEncodedTypedOutput();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            fe.addField(entry.getKey(), entry.getValue());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            fe.writeTo(out);
            encodedString = new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            Log.e("Cannot encode params", e.getMessage());
        }
        return encodedString;
    }

    /**
     * Adds the question mark and query only when there are parameters, so an empty map gives the
     * bare URL.
     */
    @NotNull
    public static String encodeRetrofitUrlAndParams(@NotNull RetrofitUrl url, @NotNull Map<String, String> params) {
        return !params.isEmpty() ? RetrofitUrl.toUrl(url) + "?" +  Functions.encodeParams(params) : RetrofitUrl.toUrl(url);
    }

    /**
     * Swaps the custom scheme for http and removes every content.json occurrence, leaving the
     * directory URL.
     */
    public static String sanitizeContentUrl(@NotNull String contentUrl) {
        return contentUrl.replace("repubblica://", "http://").replace("content.json", "");
    }

    /**
     * Lookup strategy used to fill counts on articles from their unique URL.
     */
    public interface KeyProcessor<K, R> {
        R get(K key);
    }

    /**
     * Holds a read-only view of the given map. Subclasses can read through it but cannot change
     * it. Later changes to the original map still show through the view.
     */
    public static abstract class AbstractMapKeyProcessor<K, V, R> implements KeyProcessor<K, R> {
        protected Map<K, V> map;
        public AbstractMapKeyProcessor(Map<K,V> map) {
            this.map = Collections.unmodifiableMap(map);
        }
    }

    /**
     * Strategy that picks an href from a list of links, returning an empty string when nothing
     * fits.
     */
    public interface LinkTaker {
        String take(@NotNull List<Link> links);
    }

    /**
     * Default taker and the fallback used by imageUrlFromRelLinkMap: the first link's href, or an
     * empty string.
     */
    private static LinkTaker TAKE_FIRST_LINKTAKER = new LinkTaker() {
        @Override
        public String take(@NotNull List<Link> links) {
            String url = "";
            Link link = Functions.takeFirst(links);
            if (link != null) {
                url = link.href;
            }
            return url;
        }
    };
    /**
     * An exact 300x300 block wins immediately. Otherwise the last link whose ratio is within 0.01
     * of 1.0 is kept, so among 200x200, then 560x315, the result is the 200x200 href. No square
     * link gives an empty string.
     */
    public static LinkTaker LINKTAKER_300x300 = new LinkTaker() {
        @Override
        public String take(@NotNull List<Link> links) {
            String url = "";
            float ratio = 1.0f;
            for (Link link : links) {
                if (link.block != null && linkMatches(link, "300", "300")) {
                    url = link.href;
                    break;
                } else if (Math.abs(linkRatio(link) - ratio) < 0.01f) {
                    url = link.href;
                }
            }
            return url;
        }
    };
    /**
     * Accepts only an exact 306x172 block and has no ratio fallback. Links without a block never
     * match.
     */
    public static LinkTaker LINKTAKER_306x172 = new LinkTaker() {
        @Override
        public String take(@NotNull List<Link> links) {
            String url = "";
            for (Link link : links) {
                if (link.block != null && linkMatches(link, "306", "172")) {
                    url = link.href;
                    break;
                }
            }
            return url;
        }
    };
    /**
     * 560 divided by 315 is about 1.7778. An exact 560x315 block wins immediately. Otherwise the
     * last link within 0.01 of that ratio is kept, so a 1280x720 or 640x360 link qualifies.
     */
    public static LinkTaker LINKTAKER_560x315 = new LinkTaker() {
        @Override
        public String take(@NotNull List<Link> links) {
            String url = "";
            float ratio = 1.7777778f;
            for (Link link : links) {
                if (link.block != null && linkMatches(link, "560", "315")) {
                    url = link.href;
                    break;
                } else if (Math.abs(linkRatio(link) - ratio) < 0.01f) {
                    url = link.href;
                }
            }
            return url;
        }
    };

    /**
     * Lowercases the string first by default, so hELLO becomes Hello.
     */
    public static String capitalizeFirstLetter(String original) {
        return capitalizeFirstLetter(original, true);
    }

    /**
     * With lowerCaseFirst false, only the first character changes, so hELLO becomes HELLO. Null or
     * empty input gives an empty string.
     */
    public static String capitalizeFirstLetter(String original, boolean lowerCaseFirst) {
        if (TextUtils.isEmpty(original)) {
            return "";
        }
        String s = lowerCaseFirst ? original.toLowerCase() : original;
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }



    /**
     * Derives the ad section from the URL, checking a local-edition subdomain first, then a topic
     * path, then solidarieta, then speciali/arte. The first match wins and is stored with the
     * prefix, which composeAdvString strips again. If nothing matches or parsing fails, the
     * generic section from the config is used.
     */
    public static String getAdvUrlFromUrl(Config config, String url) {
        String returnUrl;
        String section = "";
        String baseUrl = "";

        try {
            if (TextUtils.isEmpty(url)) {
                section = config.advGenericSection;
            }

            // Only http URLs match. An https URL on a city subdomain falls through to the generic
            // section. An empty URL has already picked the generic section, so the later checks
            // are skipped.
            Pattern pattern = Pattern.compile("^http://(bari|bologna|firenze|genova|milano|napoli|palermo|parma|roma|torino)\\.repubblica\\.it/.*");
            Matcher m = pattern.matcher(url);
            if (m.matches()) {
                section = ADV_SECTION_PREFIX + m.group(1);
            }

            if (TextUtils.isEmpty(section)) {
                pattern = Pattern.compile("^http://.*\\.repubblica\\.it/(ambiente|cronaca|cultura|economia|esteri|motori|politica|salute|scienze|scuola|spettacoli|sport|tecnologia)/.*");
                m = pattern.matcher(url);
                if (m.matches()) {
                    section = ADV_SECTION_PREFIX + m.group(1);
                }
            }
            if (TextUtils.isEmpty(section)) {
                pattern = Pattern.compile("^http://.*\\.repubblica\\.it/solidarieta/.*");
                m = pattern.matcher(url);
                if (m.matches()) {
                    section = ADV_SECTION_PREFIX + "mondo_solidale";
                }
            }
            if (TextUtils.isEmpty(section)) {
                pattern = Pattern.compile("^http://.*\\.repubblica\\.it/speciali/arte/.*");
                m = pattern.matcher(url);
                if (m.matches()) {
                    section = ADV_SECTION_PREFIX + "arte";
                }
            }
            returnUrl = composeAdvString(section, config);

        } catch (Exception e) {
            // A null URL makes the matcher throw. It ends here, and because baseUrl is empty,
            // composeAdvString returns the generic section without the prefix.
            returnUrl = composeAdvString(baseUrl, config.advGenericSection, config);
        }

        if (TextUtils.isEmpty(returnUrl)) {
            returnUrl = composeAdvString(baseUrl, config.advGenericSection, config);
        }

        return returnUrl;
    }

    /**
     * Videos and photo galleries use fixed codes from the config. Any other type derives the
     * section from the content URL, or returns an empty string when there is no URL.
     */
    @NotNull
    public static String getAdvMastHeadUrlFromType(
            @NotNull  Config config,
            @NotNull DetailType type,
            @Nullable String urlOfContent) {
        String url = "";
        switch (type) {
            case VIDEO:
                url = getAdvMastHeadUrlForVideo(config);
                break;
            case FOTO:
                url = getAdvMastHeadUrlForGallery(config);
                break;
            default:
                if (!TextUtils.isEmpty(urlOfContent)) {
                    url = getAdvMastHeadUrlFromUrl(urlOfContent, config);
                }
                break;
        }
        return url;
    }

    /**
     * Mirrors getAdvMastHeadUrlFromType for the big-rectangle slot, with the same codes and URL
     * rules.
     */
    @NotNull
    public static String getAdvBigrectangleUrlFromType(
            @NotNull Config config,
            @NotNull DetailType type,
            @Nullable String urlOfContent) {
        String url = "";
        switch (type) {
            case VIDEO:
                url = getAdvBigrectangleUrlForVideo(config);
                break;
            case FOTO:
                url = getAdvBigrectangleUrlForGallery(config);
                break;
            default:
                if (!TextUtils.isEmpty(urlOfContent)) {
                    url = getAdvBigrectangleUrlFromUrl(urlOfContent, config);
                }
                break;
        }
        return url;
    }

    public static String composeAdvString(String advSection, Config config) {
        return composeAdvString(advSection, "", config);

    }

    /**
     * Empty sections fall back to the config's generic section. Every occurrence of the prefix is
     * then removed, so the prefix followed by arte becomes arte.
     */
    public static String composeAdvString(String advSection, String advPosition, Config config) {
        String returnString = TextUtils.isEmpty(advSection) ? config.advGenericSection : advSection;
        // remove this in all cases
        returnString = returnString.replace(ADV_SECTION_PREFIX, "");

        return returnString;
    }

    public static String getAdvMastHeadUrlFromUrl(String url, Config config) {
        return getAdvUrlFromUrl(config, url);
    }

    public static String getAdvMastHeadUrlForVideo(@NotNull Config config) {
        return composeAdvString(config.advCodeForDetailVideo, config);
    }

    public static String getAdvMastHeadUrlForGallery(@NotNull Config config) {
        return composeAdvString(config.advCodeForDetailGallery, config);
    }

    public static String getAdvBigrectangleUrlFromUrl(String url, @NotNull Config config) {
        return getAdvUrlFromUrl(config, url);
    }

    public static String getAdvBigrectangleUrlForVideo(Config config) {
        return composeAdvString(config.advCodeForDetailVideo, config);
    }

    public static String getAdvBigrectangleUrlForGallery(Config config) {
        return composeAdvString(config.advCodeForDetailGallery, config);
    }

    /**
     * Same topic, solidarieta and arte rules as getAdvUrlFromUrl, but without city subdomains or
     * the prefix. For example, a topic path under cronaca gives cronaca, and no match gives an
     * empty string.
     */
    public static String sectionFromUrl(String url) {
        String section = "";

        Pattern pattern = Pattern.compile("^http://.*\\.repubblica\\.it/(ambiente|cronaca|cultura|economia|esteri|motori|politica|salute|scienze|scuola|spettacoli|sport|tecnologia)/.*");
        Matcher m = pattern.matcher(url);
        if (m.matches()) {
            section = m.group(1);
        }

        if (TextUtils.isEmpty(section)) {
            pattern = Pattern.compile("^http://.*\\.repubblica\\.it/solidarieta/.*");
            m = pattern.matcher(url);
            if (m.matches()) {
                section = "mondo_solidale";
            }
        }
        if (TextUtils.isEmpty(section)) {
            pattern = Pattern.compile("^http://.*\\.repubblica\\.it/speciali/arte/.*");
            m = pattern.matcher(url);
            if (m.matches()) {
                section = "arte";
            }
        }
        return section;

    }

    /**
     * Shows the logged-in menu label only when a profile section exists.
     */
    public static int getLoginTitleId(@Nullable UserProfile userProfile) {
        return userProfile != null && userProfile.profile != null ? R.string.menu_profile_logged : R.string.menu_profile;
    }

    /**
     * Shows the subscribed label only when authorization is TRUE; null or false give the plain
     * label.
     */
    public static int getSubscriptioTitleId(@Nullable UserProfile userProfile) {
        return userProfile != null && userProfile.authorization != null && userProfile.authorization == Boolean.TRUE ? R.string.menu_subscription_subscribed : R.string.menu_subscription;
    }

    /**
     * Matches video-host URLs whose path ends in two numeric segments, for example /abc/123/456,
     * under http or the custom scheme. https URLs do not match.
     */
    public static Boolean isVideoUrl(String pUrl) {
        Boolean returnValue = Boolean.FALSE;
        Pattern pattern;
        Matcher m;

        pattern = Pattern.compile("http://video\\.repubblica\\.it/.*/([0-9]+)/([0-9]+)");
        m = pattern.matcher(pUrl);
        if (m.matches()) {
            returnValue = Boolean.TRUE;
        }
        if (!returnValue) {
            pattern = Pattern.compile("repubblica://video\\.repubblica\\.it/.*/([0-9]+)/([0-9]+)");
            m = pattern.matcher(pUrl);
            if (m.matches()) {
                returnValue = Boolean.TRUE;
            }

        }
        return returnValue;
    }

    /**
     * Host check for the d subdomain, under http or the custom scheme. The design, viaggi and
     * blogautore checks below follow the same two-pattern form.
     */
    public static Boolean isDonnaUrl(String pUrl) {
        Boolean returnValue = Boolean.FALSE;
        Pattern pattern;
        Matcher m;

        pattern = Pattern.compile("http://d\\.repubblica\\.it/.*");
        m = pattern.matcher(pUrl);
        if (m.matches()) {
            returnValue = Boolean.TRUE;
        }
        if (!returnValue) {
            pattern = Pattern.compile("repubblica://d\\.repubblica\\.it/.*");
            m = pattern.matcher(pUrl);
            if (m.matches()) {
                returnValue = Boolean.TRUE;
            }

        }
        return returnValue;
    }

    public static Boolean isCasaUrl(String pUrl) {
        Boolean returnValue = Boolean.FALSE;
        Pattern pattern;
        Matcher m;

        pattern = Pattern.compile("http://design\\.repubblica\\.it/.*");
        m = pattern.matcher(pUrl);
        if (m.matches()) {
            returnValue = Boolean.TRUE;
        }
        if (!returnValue) {
            pattern = Pattern.compile("repubblica://design\\.repubblica\\.it/.*");
            m = pattern.matcher(pUrl);
            if (m.matches()) {
                returnValue = Boolean.TRUE;
            }

        }
        return returnValue;
    }

    public static Boolean isBlogUrl(String pUrl) {
        Boolean returnValue = Boolean.FALSE;
        Pattern pattern;
        Matcher m;

        pattern = Pattern.compile("http://.*\\.blogautore\\.repubblica\\.it/.*");
        m = pattern.matcher(pUrl);
        if (m.matches()) {
            returnValue = Boolean.TRUE;
        }
        if (!returnValue) {
            pattern = Pattern.compile("repubblica://.*\\.blogautore\\.repubblica\\.it/.*");
            m = pattern.matcher(pUrl);
            if (m.matches()) {
                returnValue = Boolean.TRUE;
            }

        }
        return returnValue;
    }

    public static Boolean isViaggiUrl(String pUrl) {
        Boolean returnValue = Boolean.FALSE;
        Pattern pattern;
        Matcher m;

        pattern = Pattern.compile("http://viaggi\\.repubblica\\.it/.*");
        m = pattern.matcher(pUrl);
        if (m.matches()) {
            returnValue = Boolean.TRUE;
        }
        if (!returnValue) {
            pattern = Pattern.compile("repubblica://viaggi\\.repubblica\\.it/.*");
            m = pattern.matcher(pUrl);
            if (m.matches()) {
                returnValue = Boolean.TRUE;
            }

        }
        return returnValue;
    }

    /**
     * Matches only the http www host of that site; unlike the others, there is no custom-scheme
     * variant.
     */
    public static Boolean isNationalGeographicUrl(String pUrl) {
        Boolean returnValue = Boolean.FALSE;
        Pattern pattern;
        Matcher m;

        pattern = Pattern.compile("http://www\\.nationalgeographic\\.it/.*");
        m = pattern.matcher(pUrl);
        if (m.matches()) {
            returnValue = Boolean.TRUE;
        }

        return returnValue;
    }

    /**
     * True when any of the external-site checks matches, so these URLs are handled as web pages
     * rather than native content.
     */
    public static Boolean isWebContent(String pUrl) {
        return isDonnaUrl(pUrl) || isNationalGeographicUrl(pUrl) || isCasaUrl(pUrl) || isViaggiUrl(pUrl) || isBlogUrl(pUrl);
    }

    /**
     * Push intents are recognised by an o key in the extras. A null intent or missing extras give
     * false.
     */
    public static boolean checkIfFromPush(Intent intent) {
        return (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("o"));
    }

    /**
     * Returns to the existing home screen, clearing the screens above it, with the HOME resolver
     * type.
     */
    public static void backToHome(Activity activity) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(activity, RepubblicaFirstLevelDrawerActivity.class);
        FirstLevelDataResolver.Type.writeToBundle(bundle, FirstLevelDataResolver.Type.HOME);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * Wraps the pages for circular paging: [A,B,C] becomes [C,A,B,C,A]. Lists of one item or none
     * are copied unchanged.
     */
    public static List convertPageViewSourceForInfinitePaging(List pageViewSource) {
        List result = new ArrayList<>(pageViewSource);
        if (pageViewSource.size() > 1) {
            result.add(0, pageViewSource.get(pageViewSource.size() - 1));
            result.add(pageViewSource.get(0));
        }

        return result;
    }

    /**
     * Removes both normal and premium related cards and keeps every other layout in order.
     */
    public static ArticleList removeRelatedFromArticleList(ArticleList articleList) {
        List<Article> response = new ArrayList<Article>();
        for (Article article : articleList.articles) {
            if (!article.layout.equals(LayoutType.related) && !article.layout.equals(LayoutType.repubblicaPlusSingle)) {
                response.add(article);
            }
        }

        return new ArticleList(response);
    }

    /**
     * Drops updates whose id already appears in the list, then inserts the rest right after the
     * opening block. Duplicates among the updates themselves are kept.
     */
    public static ArticleList addUpdatesArticle(ArticleList articleList, ArrayList<Article> updates) {
        ArrayList<Article> filteredUpdates = new ArrayList<Article>();
        for (Article article : updates) {
            if (!articleList.containsArticleWithId(article.articleId)) {
                filteredUpdates.add(article);
            }
        }

        ArrayList<Article> result = new ArrayList<Article>();
        for (Article article : articleList.articles) {
            result.add(article);
        }
        // When there is no opening block, or it runs to the end of the list, the position is 0 and
        // the updates go to the top.
        result.addAll(positionAfterApertura(articleList), filteredUpdates);
        return new ArticleList(result);
    }

    /**
     * Keeps only normal related cards; the premium filter below keeps only repubblicaPlusSingle
     * ones.
     */
    public static ArrayList<Article> filterRelatedArticleNormal(List<Article> relatedArticle) {
        ArrayList<Article> result = new ArrayList<Article>();
        for (Article article : relatedArticle) {
            if (article.layout.equals(LayoutType.related)) {
                result.add(article);
            }
        }
        return result;
    }

    public static ArrayList<Article> filterRelatedArticlePremium(List<Article> relatedArticle) {
        ArrayList<Article> result = new ArrayList<Article>();
        for (Article article : relatedArticle) {
            if (article.layout.equals(LayoutType.repubblicaPlusSingle)) {
                result.add(article);
            }
        }
        return result;
    }

    /**
     * Inflates the premium related row without a parent and then adds it, so the container's
     * default layout params apply. It shows the title, and shows the author only when present.
     */
    public static View inflateRelatedArticlePremiumInViewGroup(final Context context, final ViewGroup container, Article related, Boolean isInHomepage) {
        final View convertView = LayoutInflater.from(context).inflate(R.layout.entry_type_3, null);
        convertView.setBackgroundResource(R.drawable.selectable_background_repubblica);
        container.addView(convertView);

        convertView.findViewById(R.id.homepage_spacer);

        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView author = (TextView) convertView.findViewById(R.id.author);

        title.setText(related.title);
        if (!TextUtils.isEmpty(related.author)) {
            author.setVisibility(View.VISIBLE);
            author.setText(related.author);
        } else {
            author.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Inflates a related row and appends it to the container. The text style and icon set are
     * larger on the homepage.
     */
    public static View inflateRelatedArticleInViewGroup(final Context context, final ViewGroup container, Article related, Boolean isInHomepage) {
        final View convertView = LayoutInflater.from(context).inflate(R.layout.entry_type_7, null);
        convertView.setBackgroundResource(R.drawable.selectable_background_repubblica);
        container.addView(convertView);

        TextView attribute = (TextView) convertView.findViewById(R.id.attribute);
        ImageView attributeIcon = (ImageView) convertView.findViewById(R.id.attributeIcon);
        attribute.setTextAppearance(context, isInHomepage ? R.style.attributeBig : R.style.attribute);

        Drawable icon = null;
        // Articles and extras get a dot, and photos and videos get their own icons. Unknown types
        // leave the icon null, and it is hidden below.
        switch (related.relatedType) {
            case article:
                icon = context.getResources().getDrawable(isInHomepage ? R.drawable.circle_dot_shape_home : R.drawable.circle_dot_shape);
                break;
            case photo:
                icon = context.getResources().getDrawable(isInHomepage ? R.drawable.bullet_foto : R.drawable.photo_articolo);
                break;
            case video:
                icon = context.getResources().getDrawable(isInHomepage ? R.drawable.bullet_video : R.drawable.video_articolo);
                break;
            case extra:
                icon = context.getResources().getDrawable(isInHomepage ? R.drawable.circle_dot_shape_home : R.drawable.circle_dot_shape);
                break;
            default:
                break;
        }


        if (icon != null) {
            attributeIcon.setVisibility(View.VISIBLE);
            attributeIcon.setImageDrawable(icon);
        } else {
            attributeIcon.setVisibility(View.GONE);
        }

        attribute.setText(Html.fromHtml(related.title));

        return convertView;
    }

    /**
     * Returns the index of the first non-opening article after the first opening run. For example,
     * zones apertura, apertura, x give 2. It returns 0 when there is no opening article or when
     * the list ends inside the run.
     */
    public static int positionAfterApertura(ArticleList articleList) {
        boolean foundApertura = false;
        Article article;
        for (int i=0; i<articleList.articles.size(); i++) {
            article = articleList.articles.get(i);
            if (foundApertura) {
                if (!checkIsApertura(article)) {
                    return i;
                }
            } else {
                if (checkIsApertura(article)) {
                    foundApertura = true;
                }
            }
        }
        return 0;
    }

    /**
     * Articles with an empty zone are never openings.
     */
    public static boolean checkIsApertura(Article article) {
        if (!TextUtils.isEmpty(article.zone))  {
            for (String aperturaKey : APERTURA_KEYS) {
                if (aperturaKey.equalsIgnoreCase(article.zone)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Substring check, so the marker matches under any scheme and with any trailing path.
     */
    public static boolean checkUrlIsSearchProtagonist(String url) {
        return (url.contains(SEARCH_PROTAGONIST));
    }

    public static boolean checkUrlIsSearchArgument(String url) {
        return (url.contains(SEARCH_ARGUMENT));
    }


    /**
     * Builds the ad request with optional location, the KruxSegments value as ksg, the advertising
     * id as kuid, and the section as sezione with the prefix removed. Empty values are left out.
     */
    public static PublisherAdRequest getPublisherAdRequest(Location location, String section) {
        PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
        if (location != null) {
            adRequestBuilder.setLocation(location);
        }

        if (!TextUtils.isEmpty(RepubblicaApplication.getInstance().getKruxSegments())) {
            adRequestBuilder.addCustomTargeting("ksg", RepubblicaApplication.getInstance().getKruxSegments());
        }

        if (!TextUtils.isEmpty(RepubblicaApplication.getIdfa())) {
            adRequestBuilder.addCustomTargeting("kuid", RepubblicaApplication.getIdfa());
        }

        if (!TextUtils.isEmpty(section)) {
            adRequestBuilder.addCustomTargeting("sezione", section.replace(ADV_SECTION_PREFIX, ""));
        }

        return adRequestBuilder.build();
    }

    /**
     * Creates and loads a banner only when an ad config is given and no view exists yet. Otherwise
     * it returns the existing view, which may be null. The new view is inserted first in the
     * container.
     */
    public static PublisherAdView populateAdView(Context context, PublisherAdView adView, final ViewGroup container, GoogleMobileAdsItem googleMobileAds, String section) {
        PublisherAdView adViewReturn;
        if (googleMobileAds != null && adView == null) {
            PublisherAdRequest adRequest = Functions.getPublisherAdRequest(null, section);
            PublisherAdView mPublisherAdView = new PublisherAdView(context);
            mPublisherAdView.setAdSizes(googleMobileAds.getAvailableSizes());
            adViewReturn = mPublisherAdView;
            container.addView(mPublisherAdView , 0);
            // Layout params exist only after addView, so width and height are set after the view
            // is attached.
            mPublisherAdView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            mPublisherAdView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

            mPublisherAdView.setPadding(0, 0, 0, 0);
            mPublisherAdView.setAdUnitId(googleMobileAds.getAdUnit());

            mPublisherAdView.loadAd(adRequest);

            // hidden until the ad has loaded
            mPublisherAdView.setVisibility(View.GONE);
            // The container stays hidden until the listener reports a loaded ad; on failure both
            // views stay hidden.
            container.setVisibility(View.GONE);
            final PublisherAdView adView1 = mPublisherAdView;
            mPublisherAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    container.setVisibility(View.VISIBLE);
                    adView1.setVisibility(View.VISIBLE);

                }
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    container.setVisibility(View.GONE);
                    adView1.setVisibility(View.GONE);


                }
            });
        } else {
            // Returns the existing banner as is, which keeps a screen from adding a second view
            // for the same slot.
            adViewReturn = adView;
        }

        return adViewReturn;
    }
}
