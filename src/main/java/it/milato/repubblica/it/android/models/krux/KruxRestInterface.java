/*
 * Retrofit call that GETs the given path with the section as the url query parameter and returns
 * the parsed body synchronously.
 */
package it.milato.repubblica.it.android.models.krux;

import it.milato.repubblica.it.android.models.krux.model.KruxResponse;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface KruxRestInterface {

    @GET("/{path}")
    KruxResponse getKruxUrl(@Path("path") String path, @Query("url") String url);

}
