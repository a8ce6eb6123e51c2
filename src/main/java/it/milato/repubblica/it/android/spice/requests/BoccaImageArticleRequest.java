/*
 * Fetches a Bloooog from the XML interface for a base URL and turns it into an Article for the
 * given web-view service. The constructor stores both inputs and sets the retry policy, and
 * RoboSpice later runs loadDataFromNetwork on its background thread.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.Bloooog;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.utilities.Constants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BoccaImageArticleRequest extends SpiceRequest<Article> {
    @NotNull
    final Service mWebViewService;
    @NotNull
    final RetrofitUrl mRetrofitUrl;


    public BoccaImageArticleRequest(@NotNull RetrofitUrl boccaImageUrl, @NotNull Service webViewService) {
        super(Article.class);
        mRetrofitUrl = boccaImageUrl;
        mWebViewService = webViewService;
        setRetryPolicy(Constants.RETRY_TWICE);
    }

    @Override
    @Nullable
    public Article loadDataFromNetwork() throws Exception {

        Bloooog boccaAnswer;

        boccaAnswer = RepubblicaApplication.repubblicaRetrofitFactory.getRepubblicaXmlInterface(mRetrofitUrl.baseUrl)
                .getBoccaImage(RepubblicaApplication.userAgent, mRetrofitUrl.filePath);

        Article result = null;

        // A null answer skips conversion, so the method then returns null instead of an Article.
        if (boccaAnswer != null) {
            result = Functions.createBoccaArticle(mWebViewService, boccaAnswer);
        }

        return result;
    }
}
