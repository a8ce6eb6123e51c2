/*
 * Fetches RelatedStory items from the JSON interface for one base URL and path, sending the user
 * agent, and wraps the list in a RelatedStoryContainer. Both constructors yield the same state: a
 * RetrofitUrl given whole or built from base and path, plus the retry policy.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.detail.RelatedStory;
import it.milato.repubblica.it.android.models.detail.RelatedStoryContainer;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.List;

public class RelatedStoryContainerlRequest extends SpiceRequest<RelatedStoryContainer> {

    /**
     * This holds the same value as RelatedStoryContainerRequest.CACHE_KEY.
     */
    public static final String CACHE_KEY = "models.detail.relatedStoryContainer";
    private final RetrofitUrl mUrl;


    public RelatedStoryContainerlRequest(RetrofitUrl url) {
        super(RelatedStoryContainer.class);
        mUrl = url;
        setRetryPolicy(Constants.RETRY_TWICE);
    }

    public RelatedStoryContainerlRequest(String base, String filePath) {
        super(RelatedStoryContainer.class);
        mUrl = new RetrofitUrl(base, filePath);
        setRetryPolicy(Constants.RETRY_TWICE);
    }

    @Override
    public RelatedStoryContainer loadDataFromNetwork() throws Exception {

        List<RelatedStory> response = RepubblicaApplication.repubblicaRetrofitFactory.getRepubblicaJsonInterface(mUrl.baseUrl)
                .getRelatedStoryContainer(RepubblicaApplication.userAgent, mUrl.filePath);

        // A new container is returned on every run, even when the fetched list is null.
        return new RelatedStoryContainer(response);
    }
}
