/*
 * Downloads an opinions HTML page through the Retrofit XML interface and extracts every article
 * element with Jsoup. Each element becomes an opinion article with a title, author and URL. An
 * optional header built from the service comes first, and the list goes under Homepage.Opinioni in
 * an EnumMap. Unlike most of these requests, this one does its own network call, and any failure
 * in the call or in reading the body is thrown to the caller.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.ArticleBuilder;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.display.Header;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.display.LayoutType;
import it.milato.repubblica.it.android.models.home.HtmlArticle;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit.client.Response;

public class ArticleMapOpinioniRequest extends SpiceRequest<ArticleMap> {

    public static final String CACHE_KEY = "model.articleMap.opinioni";

    @NotNull final Service mService;
    /**
     * Its base URL picks the Retrofit interface, its file path is the requested resource, and the
     * two joined together form the base URI for the HTML parse.
     */
    @NotNull final RetrofitUrl mRetrofitUrl;
    final boolean mAddHeader;

    public ArticleMapOpinioniRequest(@NotNull Service service, @NotNull RetrofitUrl retrofitUrl, boolean addHeader) {
        super(ArticleMap.class);
        mService = service;
        mRetrofitUrl = retrofitUrl;
        mAddHeader = addHeader;

        setRetryPolicy(Constants.RETRY_NEVER);
    }

    @Override public ArticleMap loadDataFromNetwork() throws Exception {
        // A blocking call that sends the application's user agent along with the file path,
        // relative to the base URL.
        final Response response =
            RepubblicaApplication
                .repubblicaRetrofitFactory.getRepubblicaXmlInterface(mRetrofitUrl.baseUrl)
                .getOpinioni(RepubblicaApplication.userAgent, mRetrofitUrl.filePath);

        final List<Article> articleList = new ArrayList<>();

        // One builder serves the header and every opinion article. Fields are set again on each
        // pass but never cleared, so anything set only for the header is not reset here.
        ArticleBuilder builder = new ArticleBuilder();
        builder.isPremium(mService.isPremiumService);
        if (mAddHeader) {
            articleList.add(
                builder.vaschettaHeader(Header.createHeader(mService))
                    .layout(LayoutType.headerOpinioni)
                    .createArticle()
            );
        }

        // A null charset lets Jsoup detect the encoding itself. The base URI lets Jsoup resolve
        // relative links found in the page.
        final Elements articles =
            Jsoup.parse(
                response.getBody().in(),
                null,
                mRetrofitUrl.baseUrl + mRetrofitUrl.filePath
            ).getElementsByTag("article");

        // Articles follow document order. A page with no article elements yields only the header,
        // or an empty list when there is no header.
        for (final Element article : articles) {
            final HtmlArticle ra = Functions.parseHtmlArticle(article);

            builder.layout(LayoutType.opinioni);
            builder.isPremium(mService.isPremiumService);
            builder.title(ra.title);
            builder.author(ra.author);
            builder.contentUrl(ra.url);
            articleList.add(builder.createArticle());
        }

        final EnumMap<Homepage, List<Article>> map = new EnumMap<>(Homepage.class);
        map.put(Homepage.Opinioni, articleList);

        return new ArticleMap(map);
    }
}
