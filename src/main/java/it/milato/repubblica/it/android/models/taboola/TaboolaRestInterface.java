/*
 * Declares the recommendation service's HTTP calls for Retrofit; each method blocks until the
 * response is parsed, which is why the manager invokes them from AsyncTask background threads.
 */
package it.milato.repubblica.it.android.models.taboola;

import it.milato.repubblica.it.android.models.taboola.model.TaboolaResponse;

import java.util.Map;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface TaboolaRestInterface {
    /**
     * Each argument becomes the query key named in its annotation; rec.count and the thumbnail
     * sizes shape the returned list, and user.session carries the token from the previous
     * response.
     */
    @GET("/recommendations.get")
    TaboolaResponse getRecommendationsForSourceType(@Query("app.apikey") String apiKey,
                                                    @Query("app.type") String appType,
                                                    @Query("rec.count") int count,
                                                    @Query("rec.thumbnail.width") long thumbnailWidth,
                                                    @Query("rec.thumbnail.height") long thumbnailHeight,
                                                    @Query("rec.type") String recType,
                                                    @Query("rec.visible") boolean recVisible,
                                                    @Query("source.id") String sourceId,
                                                    @Query("source.placement") String sourcePlacement,
                                                    @Query("source.type") String sourceType,
                                                    @Query("source.url") String sourceURL,
                                                    @Query("user.session") String sessionTocken
    );

    /**
     * Marks a previous response as shown, identified by its id and session token.
     */
    @GET("/recommendations.notify-visible")
    TaboolaResponse notifyVisible(@Query("app.apikey") String apiKey, @Query("app.type") String appType, @Query("response.id") String responseId, @Query("response.session") String responseSession);

    /**
     * The whole click path is substituted into the template and the parsed query map appended, so
     * a click URL on the given base can be replayed.
     */
    @GET("/{path}")
    Response notifyClick(@Path("path") String path, @QueryMap Map<String, String> parameters);

}
