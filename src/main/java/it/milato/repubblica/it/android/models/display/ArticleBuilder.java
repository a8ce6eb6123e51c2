/*
 * Fluent builder that collects Article values through setters, each of which stores one value and
 * returns this so calls can be chained. The builder has no setter for isHeader; createArticle
 * instead derives it from the chosen layout, passes every field to the Article constructor, and
 * then resets all fields to their defaults. One builder can therefore produce many articles in
 * sequence, each starting from a clean state. Its defaults differ from Article.getEmptyArticle:
 * layout small instead of def, primaryColor 0 instead of -1, and isHeader false instead of true.
 */
package it.milato.repubblica.it.android.models.display;

import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.rss.Item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Default Builder class for Article
 */

public class ArticleBuilder {
    @NotNull private String title = "";
    @NotNull private String author = "";
    /**
     * Articles built without calling layout() get the small layout, not def.
     */
    @NotNull private LayoutType layoutType = LayoutType.small;
    @NotNull private RelatedType relatedType = RelatedType.unknown;
    @NotNull private String contentUrl = "";
    @NotNull private String imageUrl = "";
    /**
     * Public as well as settable through imageScaleType(), so callers may also assign it directly;
     * reset puts it back to def.
     */
    @NotNull public ImageScaleType imageScaleType = ImageScaleType.def;
    /**
     * Holds whatever list the caller passed; Article copies it, so it does not matter if the
     * caller later changes that list.
     */
    @NotNull private List<Article> subArticles = new ArrayList<>();
    @NotNull private Header vaschettaHeader = Header.DEFAULT;
    @NotNull private String summary = "";
    /**
     * Handed to Article without a copy, so the built article shares this list with whoever
     * supplied it.
     */
    @NotNull private List<Article> relatedArticles = new ArrayList<>();
    /**
     * No setter exists; createArticle overwrites this value before each build.
     */
    @NotNull private Boolean isHeader = false;
    @NotNull private String serviceSeeAllUniqueKey = "";
    @NotNull private ArrayList<Item> segniZodiacali = new ArrayList<>();
    @NotNull private String epithet = "";
    @NotNull private Service service = Service.DEFAULT;
    @NotNull private SportInfo sportInfo = SportInfo.EMPTY;
    @NotNull private Boolean isPremium = false;
    @NotNull private String uniqueUrl = "";
    /**
     * -1 is the default count for shares and comments, and also for commentTotalCount below.
     */
    private int shareTotalCount = -1;
    private int commentTotalCount = -1;
    private int primaryColor = 0;
    /**
     * These last four default to null, and reset returns them to null, so an article built without
     * them carries null values.
     */
    @Nullable private Serializable originalObject;
    private String articleId;
    private String zone;
    private String pubDateIso;

    public ArticleBuilder imageScaleType(@NotNull final ImageScaleType imageScaleType) {
        this.imageScaleType = imageScaleType;
        return this;
    }

    public ArticleBuilder title(@NotNull final String title) {
        this.title = title;
        return this;
    }

    public ArticleBuilder author(@NotNull final String author) {
        this.author = author;
        return this;
    }

    public ArticleBuilder layout(@NotNull LayoutType layout) {
        this.layoutType = layout;
        return this;
    }

    public ArticleBuilder contentUrl(@NotNull final String url) {
        this.contentUrl = url;
        return this;
    }

    public ArticleBuilder imageUrl(@NotNull final String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    /**
     * Only the reference is kept; the Article constructor makes the defensive copy.
     */
    public ArticleBuilder subArticles(@NotNull final List<Article> subArticles) {
        this.subArticles = subArticles;
        return this;
    }

    public ArticleBuilder relatedType(@NotNull final RelatedType relatedType) {
        this.relatedType = relatedType;
        return this;
    }

    public ArticleBuilder shareTotalCount(final int count) {
        this.shareTotalCount = count;
        return this;
    }

    public ArticleBuilder commentTotalCount(final int count) {
        this.commentTotalCount = count;
        return this;
    }

    public ArticleBuilder vaschettaHeader(@NotNull final Header header) {
        this.vaschettaHeader = header;
        return this;
    }

    public ArticleBuilder summary(@NotNull final String summary) {
        this.summary = summary;
        return this;
    }

    /**
     * Only the reference is kept, and the article keeps it too. Passing one list to two builds
     * makes both articles share it.
     */
    public ArticleBuilder relatedArticles(@NotNull final List<Article> relatedArticles) {
        this.relatedArticles = relatedArticles;
        return this;
    }

    public ArticleBuilder primaryColor(final int primaryColor) {
        this.primaryColor = primaryColor;
        return this;
    }

    public ArticleBuilder epithet(@NotNull final String epithet) {
        this.epithet = epithet;
        return this;
    }

    public ArticleBuilder serviceSeeAllUniqueKey(@NotNull final String serviceSeeAllUniqueKey) {
        this.serviceSeeAllUniqueKey = serviceSeeAllUniqueKey;
        return this;
    }

    /**
     * Stored by reference and passed through to Article uncopied, just like relatedArticles.
     */
    public ArticleBuilder segniZodiacali(@NotNull final ArrayList<Item> segniZodiacali) {
        this.segniZodiacali = segniZodiacali;
        return this;
    }

    public ArticleBuilder withSportInfo(@NotNull final SportInfo sportInfo) {
        this.sportInfo = sportInfo;
        return this;
    }

    public ArticleBuilder service(@NotNull final Service service) {
        this.service = service;
        return this;
    }

    public ArticleBuilder isPremium(@NotNull final Boolean isPremium) {
        this.isPremium = isPremium;
        return this;
    }

    public ArticleBuilder uniqueUrl(@NotNull final String url) {
        this.uniqueUrl = url;
        return this;
    }

    public ArticleBuilder originalObject(@Nullable final Serializable originalObject) {
        this.originalObject = originalObject;
        return this;
    }

    public ArticleBuilder articleId(@NotNull final String articleId) {
        this.articleId = articleId;
        return this;
    }

    /**
     * Unlike most setters, this one and setPubdateIso have a set prefix, and neither parameter is
     * annotated.
     */
    public ArticleBuilder setZone(final String zone) {
        this.zone = zone;
        return this;
    }

    public ArticleBuilder setPubdateIso(final String pubdateIso) {
        this.pubDateIso = pubdateIso;
        return this;
    }

    /**
     * Restores every field to the same value as its initializer; a field added to the builder must
     * also be reset here, or its value will carry over into the next article. New lists are
     * created rather than cleared, because the previous article still holds the old
     * relatedArticles and segniZodiacali lists.
     */
    private void reset() {
        title = "";
        author = "";
        layoutType = LayoutType.small;
        relatedType = RelatedType.unknown;
        contentUrl = "";
        imageUrl = "";
        subArticles = new ArrayList<>();
        shareTotalCount = -1;
        commentTotalCount = -1;
        vaschettaHeader = Header.DEFAULT;
        summary = "";
        relatedArticles = new ArrayList<>();
        isHeader = false;
        primaryColor = 0;
        serviceSeeAllUniqueKey = "";
        segniZodiacali = new ArrayList<>();
        epithet = "";
        service = Service.DEFAULT;
        sportInfo = SportInfo.EMPTY;
        imageScaleType = ImageScaleType.def;
        uniqueUrl = "";
        originalObject = null;
        articleId = null;
        zone = null;
        pubDateIso = null;
    }

    public Article createArticle() {

        // Headers are identified only by layout, via Functions.isHeaderLayoutType, so any value
        // set earlier is discarded.
        this.isHeader = Functions.isHeaderLayoutType(layoutType);
        final Article article = new Article(
                title,
                author,
                layoutType,
                relatedType,
                contentUrl,
                imageUrl,
                subArticles,
                shareTotalCount,
                commentTotalCount,
                vaschettaHeader,
                summary,
                relatedArticles,
                isHeader,
                primaryColor,
                serviceSeeAllUniqueKey,
                segniZodiacali,
                epithet,
                service,
                sportInfo,
                isPremium,
                imageScaleType,
                uniqueUrl,
                originalObject,
                articleId,
                zone,
                pubDateIso
        );
        // The reset happens after the article is built, so a second createArticle call with no
        // setters in between gives an article with all defaults.
        this.reset();
        return article;
    }
}
