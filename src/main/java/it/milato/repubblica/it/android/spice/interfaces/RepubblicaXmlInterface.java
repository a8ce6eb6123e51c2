package it.milato.repubblica.it.android.spice.interfaces;

import it.milato.repubblica.it.android.models.Bloooog;
import it.milato.repubblica.it.android.models.IndiciResponse;
import it.milato.repubblica.it.android.models.fastcategory.ResponseCategory;
import it.milato.repubblica.it.android.models.home.Feed;
import it.milato.repubblica.it.android.models.meteo.ComuniResponse;
import it.milato.repubblica.it.android.models.meteo.DailyForecastResponse;
import it.milato.repubblica.it.android.models.meteo.PrevisionResponse;
import it.milato.repubblica.it.android.models.meteo.ProvicieResponse;
import it.milato.repubblica.it.android.models.rss.Rss;
import it.milato.repubblica.it.android.models.sport.DettaglioPartitaResponse;
import it.milato.repubblica.it.android.models.sport.DirettaResponse;
import it.milato.repubblica.it.android.models.sport.SquadraResponse;
import it.milato.repubblica.it.android.models.xlink.XLinkResponse;

import java.util.Map;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;
import retrofit.http.QueryMap;

/**
 * this class actually serves to:
 * - download rss/updates feed in xml format
 * - return entries contained in the single category, with the help of the xml parser
 * - get box state
 * - get the master forecast
 * - get adv
 * - get other details
 */
public interface RepubblicaXmlInterface {

    /**
     * Get RSS feed
     *
     * @param rssUrl url of xml feed
     * */
    @GET("/{path}")
    Rss getRss(@Header("User-Agent") String userAgent, @Path("path") String rssUrl);

    /**
     * deserialization from xml to entries
     *
     * @param localUrl   is the sub url
     * @param paramsHash hash to be sent in the query
     * */
    @GET("/{path}")
    Feed getEntries(@Header("User-Agent") String userAgent, @Path("path") String localUrl,
                    @QueryMap Map<String, String> paramsHash);

    /**
     * get the box state
     *
     * @param indexUrl url of the index file in xml format containing the state of the box
     * */
    @GET("/{path}")
    IndiciResponse getIndici(@Header("User-Agent") String userAgent, @Path("path") String
            indexUrl);

    /**
     * get the master forecast
     *
     * @param previsionUrl url of the file containing the weather forecast in xml format
     * */
    @GET("/{path}")
    PrevisionResponse getMasterForecast(@Header("User-Agent") String userAgent, @Path("path") String
            previsionUrl);

    /**
     * get adv
     *
     * @param advUrl        url
     * @param advParameters query parameters of the adv call
     * */
    @GET("/{path}")
    Response getAdv(@Header("User-Agent") String userAgent, @Path("path") String advUrl,
                    @QueryMap Map<String, String> advParameters);

    /**
     * get change of state
     *
     * @param url url from which to get the change of state
     * */
    @GET("/{path}")
    XLinkResponse getXLink(@Header("User-Agent") String userAgent, @Path("path") String
            url);

    /**
     * return Response load content
     *
     * @param urlTemplate          to be completed
     * @param resultControllerHash hash holding various parameters
     * */
    @GET("/{path}")
    it.milato.repubblica.it.android.models.fastsearch.Response getResponse(@Path("path")
                                                                             String urlTemplate, @QueryMap Map<String, String> resultControllerHash);

    /**
     * return Response Category
     *
     * @param urlTemplate          to be completed
     * @param resultControllerHash hash holding various parameters
     * */
    @GET("/{path}")
    ResponseCategory getResponseCategory(@Path("path") String urlTemplate, @QueryMap
    Map<String, String> resultControllerHash);

    /**
     * url of Provincie
     *
     * @param callUrl url
     * */
    @GET("/{path}")
    ProvicieResponse getProvincie(@Header("User-Agent") String userAgent, @Path("path")
    String callUrl);

    /**
     * url of Comuni
     *
     * @param callUrl url
     * */
    @GET("/{path}")
    ComuniResponse getComuni(@Header("User-Agent") String userAgent, @Path("path") String
            callUrl);

    /**
     * Daily Forecast
     *
     * @param localUrl localUrl
     * */
    @GET("/{path}")
    DailyForecastResponse getDailyForecast(@Header("User-Agent") String userAgent, @Path("path")
            String localUrl);

    /**
     * Populate boccaScreen
     *
     * @param blogUrl blogUrl
     * */
    @GET("/{path}")
    Bloooog getBoccaImage(@Header("User-Agent") String userAgent, @Path("path") String blogUrl);

    /**
     * get_Opinioni
     *
     * @param opinioniUrl opinioniUrl
     * */
    @GET("/{path}")
    Response getOpinioni(@Header("User-Agent") String userAgent, @Path("path") String
            opinioniUrl);

    /**
     * getRisultati
     *
     * @param risultatiUrl Url
     * */
    @GET("/{path}")
    Response getRisultati(@Header("User-Agent") String userAgent, @Path("path") String
            risultatiUrl, @QueryMap Map<String, String> keyMap);

    /**
     * getRubriche
     *
     * @param rubricheUrl Url
     * */
    @GET("/{path}")
    Response getRubriche(@Header("User-Agent") String userAgent, @Path("path") String
            rubricheUrl);

    /**
     * getRepubblicaPlus
     *
     * @param repubblicaPlusUlr ulr
     * */
    @GET("/{path}")
    Feed getRepubblicaPlus(@Header("User-Agent") String userAgent, @Path("path") String
            repubblicaPlusUlr);

    /**
     * getDirette
     *
     * @param direttaUrl url
     * */
    @GET("/{path}")
    DirettaResponse getDirette(@Header("User-Agent") String userAgent, @Path("path") String
            direttaUrl, @QueryMap Map<String, String> direttaKeyMap);

    /**
     * get_Classifiche
     *
     * @param classificheUrl url
     * */
    @GET("/{path}")
    Response getClassifiche(@Header("User-Agent") String userAgent, @Path("path") String
            classificheUrl, @QueryMap Map<String, String> classificheKeyMap);

    /**
     * getSquadre
     *
     * @param siSquadreUrl         url
     * @param squadreKeyMap        map param
     * */
    @GET("/{path}")
    SquadraResponse getSquadre(@Header("User-Agent") String userAgent, @Path("path") String
            siSquadreUrl, @QueryMap Map<String, String> squadreKeyMap);

    /**
     * getDettaglioPartita
     *
     * @param detailUrl url
     * */
    @GET("/{path}")
    DettaglioPartitaResponse getDettaglioPartita(@Header("User-Agent") String userAgent, @Path("path") String
            detailUrl, @QueryMap Map<String, String> detailKeyMap);

}
