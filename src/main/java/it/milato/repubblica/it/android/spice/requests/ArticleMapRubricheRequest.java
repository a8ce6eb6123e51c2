/*
 * Downloads an HTML page and turns each of its <article> elements into a rubriche-layout Article,
 * optionally preceded by a header built from the service. The fetch goes through the shared
 * Retrofit factory, using the base URL and file path from RetrofitUrl, and the body is parsed with
 * Jsoup. The resulting list is returned in an ArticleMap under Homepage.Rubriche.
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
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit.client.Response;

public class ArticleMapRubricheRequest extends SpiceRequest<ArticleMap> {

    public static final String CACHE_KEY = "model.articleMap.rubriche";

    @NotNull
    final RetrofitUrl mRetrofitUrl;

    @NotNull
    final Service mService;
    final boolean mAddHeader;

    public ArticleMapRubricheRequest(@NotNull final Service service,
                                     @NotNull RetrofitUrl retrofitUrl, boolean addHeader) {
        super(ArticleMap.class);
        mService = service;
        mRetrofitUrl = retrofitUrl;
        mAddHeader = addHeader;
        setRetryPolicy(Constants.RETRY_NEVER);
    }

    @Override
    public ArticleMap loadDataFromNetwork() throws Exception {
        // The call runs synchronously on the request's thread; a failing call throws out of
        // loadDataFromNetwork and fails the request.
        Response response = RepubblicaApplication.repubblicaRetrofitFactory.getRepubblicaXmlInterface(mRetrofitUrl.baseUrl).getRubriche(RepubblicaApplication.userAgent, mRetrofitUrl.filePath);
        HtmlArticle ra;
        List<Article> articleList = new ArrayList<>();
        // One builder instance serves the header and every item, so each item call sets layout,
        // title, author and content URL again.
        ArticleBuilder articleBuilder = new ArticleBuilder();
        if (mAddHeader) {
            articleList.add(articleBuilder
                    .vaschettaHeader(Header.createHeader(mService))
                    .layout(LayoutType.headerRubriche)
                    .createArticle());
        }

        // A null charset lets Jsoup detect the encoding from the document. The base URL joined
        // with the file path serves as the base URI for resolving relative links.
        Document doc = Jsoup.parse(response.getBody().in(), null, mRetrofitUrl.baseUrl + mRetrofitUrl.filePath);
        // Articles keep document order; a page with no <article> tags yields only the header, or
        // an empty list.
        Elements decodedArticles = doc.getElementsByTag("article");
        for (Element elementArticle : decodedArticles) {
            ra = Functions.parseHtmlArticle(elementArticle);

            articleList.add(articleBuilder
                    .layout(LayoutType.rubriche)
                    .title(ra.title)
                    .author(ra.author)
                    .contentUrl(ra.url)
                    .createArticle());
        }

        EnumMap<Homepage, List<Article>> map = new EnumMap<Homepage, List<Article>>(Homepage.class);
        map.put(Homepage.Rubriche, articleList);
        return new ArticleMap(map);
    }
}
