/*
 * Fetches a list of RelatedStory from the JSON interface, sending the user agent and path, and
 * wraps the list in a RelatedStoryContainer. The URL is fixed at construction together with the
 * retry policy.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.detail.RelatedStory;
import it.milato.repubblica.it.android.models.detail.RelatedStoryContainer;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.List;

public class RelatedStoryContainerRequest extends SpiceRequest<RelatedStoryContainer> {

    /**
     * This holds the same string as RelatedStoryContainerlRequest.CACHE_KEY, so the two classes
     * share one key value.
     */
    public static final String CACHE_KEY = "models.detail.relatedStoryContainer";
    private final RetrofitUrl mUrl;


    public RelatedStoryContainerRequest(RetrofitUrl url) {
        super(RelatedStoryContainer.class);
        mUrl = url;
        setRetryPolicy(Constants.RETRY_TWICE);
    }

    @Override
    public RelatedStoryContainer loadDataFromNetwork() throws Exception {

        List<RelatedStory> response = RepubblicaApplication.repubblicaRetrofitFactory.getRepubblicaJsonInterface(mUrl.baseUrl)
                .getRelatedStoryContainer(RepubblicaApplication.userAgent, mUrl.filePath);

        // The list is wrapped even when it is null, so this method never returns null itself.
        return new RelatedStoryContainer(response);
    }
}
