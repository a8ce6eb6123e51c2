package it.milato.repubblica.it.android.activities.FirstLevelResolvers;

import it.milato.repubblica.it.android.core.RequestHint;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.spice.RequestHandle;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Callbacks through which a DataRetriever reports its results.
 */
public interface DataRetrieverListenerInterface {
    /**
     * Called from the shown retrievers only by the fallback article listener, right before it
     * hands over the articles.
     */
    public void setArticlesAreReady();

    /**
     * Passes on all the articles, together with the service they were obtained from
     * @param map the map of articles
     * @param mService the service
     */
    void addArticlesAndLoadListWithAdv(@NotNull Map<Homepage, List<Article>> map, @Nullable Service mService);

    public void setOtherAsyncRequestsAreReady();


    void hideLoading();

    /**
     * Reports a batch of request handles tied to one hint, as opposed to the single-handle variant
     * below.
     */
    void setRequestsAreReady(RequestHint requestHint, List<RequestHandle<?>> requestHandles);

    void setRequestIsReady(RequestHint requestHint, RequestHandle<?> requestHandle);

    void showLoading();

    /**
     * Unlike the Adv variant, this takes no service; the Economia ticker and local-sport listeners
     * use it.
     */
    void addArticlesAndLoadList(Map<Homepage, List<Article>> map);
}
