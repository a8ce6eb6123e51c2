/*
 * Downloads the most-read list through the shared Retrofit factory and parses the raw response
 * body with Gson into TopReads. It then builds up to five topReads-layout articles, optionally
 * preceded by one header article, and returns them as the only entry, under Homepage.TopReads, of
 * a new ArticleMap. The service, URL and header flag are fixed at construction. The Retrofit
 * interface and the Gson instance are created afresh on each load.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.TopReads;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.ArticleBuilder;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.display.Header;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.display.LayoutType;
import it.milato.repubblica.it.android.utilities.Constants;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit.client.Response;

public class ArticleMapTopReadsRequest extends SpiceRequest<ArticleMap> {

    public static final String CACHE_KEY = "model.articleMap.vaschetta.topReads";

    @NotNull final Service mService;
    @NotNull final RetrofitUrl mRetrofitUrl;
    /**
     * When true, a header is added only if the downloaded list has at least one entry, so an empty
     * list never yields a lone header.
     */
    private final boolean mAddHeader;
    
    public ArticleMapTopReadsRequest(final @NotNull Service service, final @NotNull RetrofitUrl url,
                                     final boolean addHeader) {
        super(ArticleMap.class);
        mService = service;
        mRetrofitUrl = url;
        mAddHeader = addHeader;
        setRetryPolicy(Constants.RETRY_NEVER);
    }

    @Override public ArticleMap loadDataFromNetwork() throws Exception {
        // The base URL selects which JSON interface the factory returns, and the file path is the
        // resource requested from it, sent with the application-wide user agent.
        final Response response = RepubblicaApplication.repubblicaRetrofitFactory
                .getRepubblicaJsonInterface(mRetrofitUrl.baseUrl)
                .getTopReads(RepubblicaApplication.userAgent, mRetrofitUrl.filePath);
 
        final Gson gson = new GsonBuilder().create();
        // Gson returns null when the body holds no JSON at all, and that case is handled just
        // below.
        final TopReads trs = gson.fromJson(new InputStreamReader(response.getBody().in()), TopReads.class);

        final List<Article> articles = new ArrayList<>();

        // A null parse result still produces a map with the TopReads key, bound to an empty list,
        // rather than an error.
        if (trs != null){
            // One builder serves the header and every item; each item sets its layout, image,
            // title, URL and service again before createArticle.
            final ArticleBuilder builder = new ArticleBuilder();
            if (mAddHeader && trs.getTopReadList().size() > 0) {
                articles.add(builder.vaschettaHeader(Header.createHeader(mService))
                        .layout(LayoutType.headerTopReads).createArticle());
            }

            // Caps the output at five items: a feed of eight entries with the header enabled gives
            // six articles, one header plus five items.
            Integer numberOfItems = 0;
            for (TopReads.TopRead tr : trs.getTopReadList()) {
                if(numberOfItems == 5){ break; }
                builder.layout(LayoutType.topReads);
                builder.imageUrl(tr.image);
                builder.title(tr.title);
                builder.contentUrl(tr.normalizedUrl);
                // Each item gets its own Service derived from its TopRead entry rather than the
                // request's service.
                builder.service(Service.createService(tr));
                articles.add(builder.createArticle());
                numberOfItems++;
            }
        }

        final HashMap<Homepage, List<Article>> articleMap = new HashMap<>();
        articleMap.put(Homepage.TopReads, articles);
        return new ArticleMap(articleMap);
    }
}
