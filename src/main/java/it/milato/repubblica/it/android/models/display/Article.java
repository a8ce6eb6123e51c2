/*
 * Display model for one article, holding everything a list cell or detail screen needs: texts,
 * links, layout and scaling choices, counters, a section header, nested sub-articles and related
 * articles, and the source object it was built from. The constructor is package-private, so
 * instances come from ArticleBuilder in this package or from getEmptyArticle. Most fields are
 * final, but layout, contentUrl, the two counters, isPremium, service, originalObject, zone and
 * pubDateIso can be reassigned after construction. Articles are Serializable so that lists of them
 * can be kept inside ArticleMap's serialized map.
 */
package it.milato.repubblica.it.android.models.display;

import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.rss.Item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Article implements Serializable
{
    // <editor-fold desc="fields">
    private static final long serialVersionUID = 3L;
    /**
     * Not final, so code holding an article can switch its layout after construction; isHeader is
     * not recomputed when this changes.
     */
    @NotNull public LayoutType layout;
    @NotNull public final RelatedType relatedType;
    @NotNull public final String title;
    @NotNull public final String author;
    @NotNull public final String imageUrl;
    /**
     * Read-only copy taken at construction; calls such as add on it throw
     * UnsupportedOperationException.
     */
    @NotNull public final List<Article> subArticles;
    @NotNull public String contentUrl;
    @NotNull public final Header vaschettaHeader;
    @NotNull public final String summary;
    /**
     * Stored by reference, unlike subArticles, so later changes to the list passed in are visible
     * through the article.
     */
    @NotNull public final List<Article> relatedArticles;
    /**
     * ArticleBuilder computes this from the layout at build time, while getEmptyArticle sets it to
     * true even though its layout is def.
     */
    @NotNull public final Boolean isHeader;
    /**
     * Builders and the empty article use -1 here and in shareTotalCount.
     */
    public int commentTotalCount;
    public int shareTotalCount;
    public final int primaryColor;
    @NotNull public final ArrayList<Item> segniZodiacali;
    @NotNull public final String serviceSeeAllUniqueKey;
    @NotNull public Boolean isPremium;
    @NotNull public Service service;
    @NotNull public final SportInfo sportInfo;
    @NotNull public final String epithet;
    @NotNull final public ImageScaleType imageScaleType;
    @NotNull public final String uniqueUrl;
    /**
     * May be null; getEmptyArticle passes null for this field and for articleId, zone and
     * pubDateIso.
     */
    public Serializable originalObject;
    public final String articleId;
    public String zone;
    public String pubDateIso;
    // </editor-fold>

    // <editor-fold desc="constructors">
    /**
     * Constructor
     *
     * Use an ArticleBuilder to create an Article
     */
    Article(   @NotNull final String title
            ,  @NotNull final String author
            ,  @NotNull final LayoutType layout
            ,  @NotNull final RelatedType relatedType
            ,  @NotNull final String contentUrl
            ,  @NotNull final String imageUrl
            ,  @NotNull final List<Article> subArticles
            , final int shareTotalCount
            , final int commentTotalCount
            , @NotNull final Header vHeader
            , @NotNull final String summary
            , @NotNull final List<Article> relatedArticles
            , @NotNull final Boolean isHeader
            , final int primaryColor
            , @Nullable final String serviceSeeAllUniqueKey
            ,  @NotNull final ArrayList<Item> segniZodiacali
            ,  @NotNull final String epithet
            ,  @NotNull final Service service
            ,  @NotNull final SportInfo sportInfo
            ,  @NotNull final Boolean isPremium
            ,  @NotNull final ImageScaleType imageScaleType
            ,  @NotNull final String uniqueUrl
            ,  final Serializable originalObject
            ,  final String articleId
            ,  final String zone
            ,  final String pubDateIso
    )
    {
        this.title = title;
        this.author = author;
        this.layout = layout;
        this.relatedType = relatedType;
        this.contentUrl = contentUrl;
        this.imageUrl = imageUrl;
        // Copying first means that reusing or changing the caller's list after construction leaves
        // this article's sub-articles unchanged.
        this.subArticles = Collections.unmodifiableList(new ArrayList<>(subArticles));
        this.commentTotalCount = commentTotalCount;
        this.shareTotalCount = shareTotalCount;
        this.vaschettaHeader = vHeader;
        this.summary = summary;
        this.relatedArticles = relatedArticles;
        this.isHeader = isHeader;
        this.primaryColor = primaryColor;
        this.epithet = epithet;
        this.serviceSeeAllUniqueKey = serviceSeeAllUniqueKey;
        this.segniZodiacali = segniZodiacali;
        this.service = service;
        this.sportInfo = sportInfo;
        this.isPremium = isPremium;
        this.imageScaleType = imageScaleType;
        this.uniqueUrl = uniqueUrl;
        this.originalObject = originalObject;
        this.articleId = articleId;
        this.zone = zone;
        this.pubDateIso = pubDateIso;
    }
    // </editor-fold>

    // <editor-fold desc="static methods">
    public static Article getEmptyArticle() {
        // Placeholder article with empty strings, fresh empty lists, default header, service and
        // sport info, and -1 for both counters and primaryColor.
        return new Article(
                ""
                , ""
                , LayoutType.def
                , RelatedType.unknown
                , ""
                , ""
                , new ArrayList<Article>()
                , -1
                , -1
                , Header.DEFAULT
                , ""
                , new ArrayList<Article>()
                , true
                , -1
                , ""
                , new ArrayList<Item>()
                , ""
                , Service.DEFAULT
                , SportInfo.EMPTY
                , false
                , ImageScaleType.def
                , ""
                , null
                , null
                , null
                , null);
    }
    // </editor-fold>
}
