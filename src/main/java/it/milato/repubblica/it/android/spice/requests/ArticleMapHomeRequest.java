/*
 * Builds the homepage ArticleMap from a feed through Parse.fromFeedToArticleMap. On the home
 * context it adds a single last-update entry showing the hour and minute of the feed's update
 * date. Parse failures are swallowed, so the request can return an ArticleMap that wraps null. A
 * caller has to cope with that instead of receiving an error.
 */
package it.milato.repubblica.it.android.spice.requests;

import android.text.TextUtils;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.ArticleBuilder;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.display.LayoutType;
import it.milato.repubblica.it.android.models.home.Feed;
import it.milato.repubblica.it.android.parsers.Parse;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class ArticleMapHomeRequest extends SpiceRequest<ArticleMap> {

    public static final String CACHE_KEY = "model.articleMap.home";

    @NotNull private final RepubblicaContext mRepubblicaContext;
    @NotNull private final Feed mFeed;
    @NotNull private final Boolean mUseFallBackParser;
    @NotNull private final Boolean mAddHeaders;

    public ArticleMapHomeRequest(@NotNull RepubblicaContext repubblicaContext, @NotNull Feed feed,
            @NotNull Boolean useFallbackParser, @NotNull Boolean addHeaders) {
        super(ArticleMap.class);
        mRepubblicaContext = repubblicaContext;
        mFeed = feed;
        mUseFallBackParser = useFallbackParser;
        mAddHeaders = addHeaders;

        setRetryPolicy(Constants.RETRY_NEVER);
    }

    @Override public ArticleMap loadDataFromNetwork() throws Exception {
        // The map stays null if parsing throws, and the wrapped map at the end is null as well.
        EnumMap<Homepage, List<Article>> articleMap = null;

        try {
            articleMap =
                Parse.fromFeedToArticleMap(mRepubblicaContext, mFeed, mUseFallBackParser, mAddHeaders);
        } catch (Exception e) {
            // parse failures are ignored, the map stays null
        }

        // The last-update row is built only for the HOME context, and only when the feed has at
        // least one update date.
        if ((mRepubblicaContext.where == RepubblicaContext.Where.HOME)
                && (mFeed.updatedDate != null) && (mFeed.updatedDate.size() > 0)) {
            String lastUpdateHour = "";

            // take the latest date that can be parsed, starting from the end
            for (int i = mFeed.updatedDate.size() - 1; i >= 0; i--) {
                try {
                    // This format takes ISO date-times without milliseconds, so a string that
                    // carries milliseconds fails and is skipped.
                    DateTimeFormatter parser = ISODateTimeFormat.dateTimeNoMillis();
                    String jtdate = mFeed.updatedDate.get(i);
                    // Only the hour and minute are kept, formatted as "HH:mm".
                    lastUpdateHour = parser.parseDateTime(jtdate).toString("HH:mm");
                    break;
                } catch (Exception e) { }
            }

            // Without a parsed map there is nothing to add the row to, so an update hour alone is
            // dropped.
            if (!TextUtils.isEmpty(lastUpdateHour) && articleMap != null) {
                final ArticleBuilder builder = new ArticleBuilder();
                // The hour is prefixed with a single space.
                builder.title(" " + lastUpdateHour);
                builder.layout(LayoutType.lastUpdateTime);

                final List<Article> articleListHour = new ArrayList<>();
                articleListHour.add(builder.createArticle());
                // LastUpdated holds a one-element list with a title-only article.
                articleMap.put(Homepage.LastUpdated, articleListHour);
            }
        }

        return new ArticleMap(articleMap);
    }

}
