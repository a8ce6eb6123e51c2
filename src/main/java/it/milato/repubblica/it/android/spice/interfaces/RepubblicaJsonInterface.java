package it.milato.repubblica.it.android.spice.interfaces;

import it.milato.repubblica.it.android.models.config.Container;
import it.milato.repubblica.it.android.models.detail.RelatedStory;
import it.milato.repubblica.it.android.models.profile.LoginParams;
import it.milato.repubblica.it.android.models.profile.RegisterParams;
import it.milato.repubblica.it.android.models.profile.RegisterResponse;
import it.milato.repubblica.it.android.models.profile.UserProfile;
import it.milato.repubblica.it.android.models.updates.UpdatesResponse;

import java.util.List;
import java.util.Map;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.QueryMap;

/**
 * this class actually serves to:
 * - download the container files, specified in the service response, with the help of
 * the json parser from json files to POJO models
 * - download updates
 * - login
 * - register
 * - get comments
 * - get related story
 * - get geocoding informations
 * - get top reads
 * - get shares
 */
public interface RepubblicaJsonInterface {

    /**
     * deserialization from json to Container
     *
     * @param containerUrl url of the json file, which contains the content of the single homepage
     * */
    @GET("/{path}")
    Container getContainer(@Header("User-Agent") String userAgent, @Path("path") String
            containerUrl);

    /**
     * download updates
     *
     * @param containerUrl url of updates file in json format
     * */
    @GET("/{path}")
    UpdatesResponse getUpdates(@Path("path") String containerUrl);

    /**
     * download related story
     *
     * @param relatedStoryUrl url of related story file in json format
     * */
    @GET("/{path}")
    List<RelatedStory> getRelatedStoryContainer(@Header("User-Agent") String userAgent, @Path("path")
            String relatedStoryUrl);

    /**
     * login
     *
     * @param baseUrl     url
     * @param userHeader  User-Agent
     * @param loginParams data set in body params
     * */
    @POST("/{path}")
    UserProfile loginApnGateway(@Header("User-Agent") String userHeader, @Path("path")
    String baseUrl, @Body LoginParams loginParams);

    /**
     * register
     *
     * @param baseUrl        url
     * @param userAgent      User-Agent
     * @param registerParams data that are sent to the registration
     * */
    @POST("/{path}")
    RegisterResponse registerApnGateway(@Header("User-Agent") String userAgent, @Path("path")
            String baseUrl, @Body RegisterParams registerParams);

    /**
     * get geocoding informations
     *
     * @param address    is the address to be converted
     * @param paramsHash hash to be sent in the query
     * */
    @GET("/{path}")
    Response getGeocodingResponse(@Path("path") String address, @QueryMap Map<String, String>
            paramsHash);

    /**
     * get comments
     *
     * @param event      is the sub url
     * @param paramsHash hash to be sent in the query
     * */
    @GET("/{path}")
    Response getComments(@Path("path") String event,
                         @QueryMap Map<String, String> paramsHash);

    /**
     * get top reads
     *
     * @param localUrl url separating from the root url (including the query parameters)
     * */
    @GET("/{path}")
    Response getTopReads(@Header("User-Agent") String userAgent, @Path("path") String
            localUrl);

    /**
     * get shares
     *
     * @param localUrl url separating from the root url
     * */
    @GET("/{path}")
    Response getShares(@Path("path") String localUrl, @QueryMap Map<String, String>
            paramsHash);

    /**
     * get detail
     *
     * @param detailUrl the url of the rich content
     * */
    @GET("/{path}")
    Response getDetail(@Header("User-Agent") String userAgent, @Path("path") String
            detailUrl);

}
