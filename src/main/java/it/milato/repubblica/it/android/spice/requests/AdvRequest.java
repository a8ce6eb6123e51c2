package it.milato.repubblica.it.android.spice.requests;

import android.text.TextUtils;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.ArticleBuilder;
import it.milato.repubblica.it.android.models.display.LayoutType;
import it.milato.repubblica.it.android.utilities.Constants;

import java.io.InputStream;
import java.util.Map;

import retrofit.client.Response;

public class AdvRequest extends SpiceRequest<Article> {

    /* attributes */
    final RetrofitUrl mRetrofitUrl;
    final Map<String, String> mMapParameters;
    final String mAdvType;

    /**
     * Load adv from the network streams and serialize it to an Article instance
     *
     * @param retrofitUrl   the url, made of an URL domain and a path
     * @param mapParameters the parameters
     * @param advType       specifies the type of ADV layout
     */
    public AdvRequest(RetrofitUrl retrofitUrl, Map<String, String> mapParameters, String advType) {
        super(Article.class);
        mRetrofitUrl = retrofitUrl;
        mMapParameters = mapParameters;
        mAdvType = advType;
        // The ad call is retried twice on failure, while the article map requests never retry.
        setRetryPolicy(Constants.RETRY_TWICE);
    }

    @Override
    public Article loadDataFromNetwork() throws Exception {
        Response response = RepubblicaApplication.repubblicaRetrofitFactory.getRepubblicaXmlInterface(mRetrofitUrl
                .baseUrl).getAdv(RepubblicaApplication.userAgent, mRetrofitUrl.filePath, mMapParameters);
        // The body is read as raw HTML, not parsed by a converter, because the ad markup is shown
        // as-is.
        InputStream is = response.getBody().in();

        Article article = null;

        if (is != null) {

            String html = Functions.convertStreamToString(is);

            //1. HTML not empty
            //2. HTML not an empty page
            if (!TextUtils.isEmpty(html) && !html.contains("<html></html>")) {
                ArticleBuilder builder = new ArticleBuilder();
                // Any type other than these two leaves the builder's default layout, so callers
                // should pass one of them; a null advType throws here.
                if (mAdvType.equalsIgnoreCase("bigrectangle")) {
                    builder.layout(LayoutType.advBigRectangle);
                } else if (mAdvType.equalsIgnoreCase("masthead")) {
                    builder.layout(LayoutType.advMastHead);
                }
                builder.contentUrl(html);
                article = builder.createArticle();
            }

        }//IF IS NOT NULL

        // Null means no ad to show, either because there was no stream or because the page was
        // empty.
        return article;

    }
}
