/*
 * Builds the blog strip for the home page from an RSS feed that has already been downloaded. When
 * the feed has a channel, an optional header article comes first. It is followed by at most
 * mNumberOfItems blog articles, taken in the channel's item order. The list is always stored under
 * Homepage.Blog, and a feed without a channel yields an empty list rather than an error. Retries
 * are disabled.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.ArticleBuilder;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.display.Header;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.display.LayoutType;
import it.milato.repubblica.it.android.models.rss.Item;
import it.milato.repubblica.it.android.models.rss.Rss;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ArticleMapBlogForHomeRequest extends SpiceRequest<ArticleMap> {

    /**
     * Fixed key shared by every instance of this request.
     */
    public static final String CACHE_KEY = "model.articleMap.oroscopo";

    /*internal values*/
    @NotNull
    private final Rss mRssFeed;

    @NotNull
    private final Service mBlogService;

    @NotNull
    private final Boolean mAddHeaders;

    /**
     * Upper bound on blog entries; zero or a negative value leaves only the header, if one is
     * added.
     */
    private final int mNumberOfItems;

    /**
     * Load blog stories from rss feeds
     *
     * @param feedRss      main feed rss blog
     * @param blogService  current service
     * @param addHeaders   if true, a header is added
     * @param numberOfItems specifies how many insert in home
     */
    public ArticleMapBlogForHomeRequest(@NotNull Rss feedRss, @NotNull Service blogService, @NotNull Boolean addHeaders, int numberOfItems) {
        super(ArticleMap.class);
        mRssFeed = feedRss;
        mBlogService = blogService;
        mAddHeaders = addHeaders;
        mNumberOfItems = numberOfItems;
        setRetryPolicy(Constants.RETRY_NEVER);
    }

    @Override
    public ArticleMap loadDataFromNetwork() throws Exception {

        List<Article> articles = new ArrayList<>();

        if (mRssFeed.channel != null) {

            Collection<Item> items = mRssFeed.channel.getItems();

            // The same builder is reused for the header and all items. Each item below explicitly
            // sets its title, author, epithet, content URL, image URL, layout and premium flag,
            // turning null feed fields into empty strings.
            ArticleBuilder builder = new ArticleBuilder();

            if (mAddHeaders) {

                //creates the header
                articles.add(builder
                                .vaschettaHeader(Header.createHeader(mBlogService))
                                .layout(LayoutType.headerBlogForHome)
                                .createArticle()
                );
            }

            // Copied into a list so items can be read by index, in the collection's iteration
            // order.
            List<Item> blogs = new ArrayList<>(items);
            // Both bounds apply. With 10 items and mNumberOfItems 3, indices 0 to 2 are used; with
            // 2 items and a limit of 3, both items are used.
            for (int i = 0; i < blogs.size() && i < mNumberOfItems; i++) {
                Item item = blogs.get(i);

                builder.title(item.title != null ? item.title : "");
                builder.author(item.author != null ? item.author : "");
                builder.epithet(item.category != null ? item.category : "");
                builder.contentUrl(item.link != null ? item.link : "");
                builder.imageUrl(item.blogAuthorImage != null ? item.blogAuthorImage : "");
                builder.layout(LayoutType.blog);
                // The premium flag comes from the service, so every blog article from one request
                // shares the same value.
                builder.isPremium(mBlogService.isPremiumService);

                articles.add(builder.createArticle());

            }
        }//IF RSS NOT NULL

        HashMap<Homepage, List<Article>> articleMap = new HashMap<>();
        // The key is fixed to Homepage.Blog and does not come from the caller.
        articleMap.put(Homepage.Blog, articles);

        return new ArticleMap(articleMap);

    }
}
