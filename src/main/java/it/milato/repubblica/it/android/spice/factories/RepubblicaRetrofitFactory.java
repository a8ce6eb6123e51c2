/*
 * Builds two Retrofit adapters once: one with the default converter for the JSON, Taboola and Krux
 * interfaces, and one with ImprovedSimpleXmlConverter for the XML interface. Both share a single
 * endpoint and a single RequestInterceptorProxy. Each getter sets the endpoint URL, swaps the
 * interceptor, then returns the prebuilt interface. Because this state is shared, a returned
 * interface uses whatever URL and interceptor the latest getter set, so its call must be made
 * before another getter runs. Credentials come from the application container's URL credential
 * dictionary.
 */
package it.milato.repubblica.it.android.spice.factories;

import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.config.HttpBasicAuthCredentials;
import it.milato.repubblica.it.android.models.config.UrlCredential;
import it.milato.repubblica.it.android.models.krux.KruxRestInterface;
import it.milato.repubblica.it.android.models.taboola.TaboolaRestInterface;
import it.milato.repubblica.it.android.spice.connection.CachingOkClient;
import it.milato.repubblica.it.android.spice.converters.ImprovedSimpleXmlConverter;
import it.milato.repubblica.it.android.spice.interfaces.RepubblicaJsonInterface;
import it.milato.repubblica.it.android.spice.interfaces.RepubblicaXmlInterface;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

import retrofit.RestAdapter;
import retrofit.converter.Converter;

public class RepubblicaRetrofitFactory {

    private static RepubblicaRetrofitFactory instance;

    private CustomRetrofitEndPoint mCustomJsonEndPoint = new CustomRetrofitEndPoint();
    private RequestInterceptorProxy mRequestInterceptorProxy = new RequestInterceptorProxy();
    private Converter mConverter;

    /**
     * These fields are static and are assigned in the constructor, which getInstance runs only
     * while no instance exists.
     */
    private static RepubblicaJsonInterface mRepubblicaJsonInterface;
    private static TaboolaRestInterface mTaboolaInterface;
    private static KruxRestInterface mKruxInterface;
    private static RepubblicaXmlInterface mRepubblicaXmlInterface;

    /**
     * Lazily creates the single instance; once it exists, the client passed to later calls is
     * ignored.
     */
    public static RepubblicaRetrofitFactory getInstance(CachingOkClient okHttpClient) {
        if (instance == null) {
            instance = new RepubblicaRetrofitFactory(okHttpClient);
        }

        return instance;
    }

    private RepubblicaRetrofitFactory(CachingOkClient okHttpClient) {
        // Both adapters are wired to the same endpoint and proxy objects, which is what lets every
        // getter redirect and re-authenticate all interfaces.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(mCustomJsonEndPoint)
                .setClient(okHttpClient)
                .setRequestInterceptor(mRequestInterceptorProxy)
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .build();

        mRepubblicaJsonInterface = restAdapter.create(RepubblicaJsonInterface.class);

        mTaboolaInterface = restAdapter.create(TaboolaRestInterface.class);

        mKruxInterface = restAdapter.create(KruxRestInterface.class);

        RestAdapter restAdapterXml = new RestAdapter.Builder()
                .setEndpoint(mCustomJsonEndPoint)
                .setClient(okHttpClient)
                .setConverter(new ImprovedSimpleXmlConverter())
                .setRequestInterceptor(mRequestInterceptorProxy)
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .build();

        mRepubblicaXmlInterface = restAdapterXml.create(RepubblicaXmlInterface.class);
    }



    /**
     * When the URL has a dictionary entry, requests go to the entry's URL. The
     * FastSearchAuthInterceptor then looks up that rewritten URL at request time and adds no
     * header if it finds nothing. Without an entry, no authorization is sent.
     */
    public RepubblicaJsonInterface getRepubblicaJsonInterface(String url) {
        UrlCredential urlCredential = getUrlCredentialsDictionary().get(url);
        if (urlCredential != null) {
            url = urlCredential.getUrl();
            mRequestInterceptorProxy.setInterceptor(new FastSearchAuthInterceptor(url));
        }
        //TODO: Gestire else.
        else {
            mRequestInterceptorProxy.reset();
        }

        mCustomJsonEndPoint.setUrl(url);
        return mRepubblicaJsonInterface;
    }

    /**
     * Does the same dictionary lookup as the single-argument version, but a URL without an entry
     * gets a Basic header built from the given credentials instead of none.
     */
    public RepubblicaJsonInterface getRepubblicaJsonInterface(@NotNull String url, @NotNull HttpBasicAuthCredentials httpBasicAuthCredentials) {
        UrlCredential urlCredential = getUrlCredentialsDictionary().get(url);
        if (urlCredential != null) {
            url = urlCredential.getUrl();
            mRequestInterceptorProxy.setInterceptor(new FastSearchAuthInterceptor(url));
        }
        else {
            mRequestInterceptorProxy.setInterceptor(new BasicAuthInterceptor(httpBasicAuthCredentials));
        }

        mCustomJsonEndPoint.setUrl(url);
        return mRepubblicaJsonInterface;
    }

    /**
     * Clears any interceptor left by an earlier getter, so Taboola requests carry no Authorization
     * header.
     */
    public TaboolaRestInterface getTaboolaInterface(String url) {
        mRequestInterceptorProxy.reset();

        mCustomJsonEndPoint.setUrl(url);
        return mTaboolaInterface;
    }


    /**
     * Like getTaboolaInterface: the interceptor is cleared and the endpoint is pointed at the
     * given URL.
     */
    public KruxRestInterface getKruxInterface(String url) {
        mRequestInterceptorProxy.reset();

        mCustomJsonEndPoint.setUrl(url);
        return mKruxInterface;
    }

    /**
     * Follows the same lookup as the single-argument JSON getter, but the returned interface
     * parses responses with ImprovedSimpleXmlConverter.
     */
    public RepubblicaXmlInterface getRepubblicaXmlInterface(String url) {
        UrlCredential urlCredential = getUrlCredentialsDictionary().get(url);
        if (urlCredential != null) {
            url = urlCredential.getUrl();
            mRequestInterceptorProxy.setInterceptor(new FastSearchAuthInterceptor(url));
        }
        //TODO: Gestire else.
        else {
            mRequestInterceptorProxy.reset();
            mConverter = new ImprovedSimpleXmlConverter();
        }

        mCustomJsonEndPoint.setUrl(url);
        return mRepubblicaXmlInterface;
    }

    /**
     * Skips the dictionary lookup and always sends Basic authorization with the given credentials
     * to the URL exactly as passed.
     */
    public RepubblicaXmlInterface getRepubblicaXmlInterface(String url, HttpBasicAuthCredentials httpBasicAuthCredentials) {
        mRequestInterceptorProxy.setInterceptor(new BasicAuthInterceptor(httpBasicAuthCredentials));

        mCustomJsonEndPoint.setUrl(url);
        return mRepubblicaXmlInterface;
    }

    /**
     * Never returns null: when the container or its dictionary is null, a new empty map is
     * returned, so callers can call get directly.
     */
    public HashMap<String, UrlCredential> getUrlCredentialsDictionary() {
        return RepubblicaApplication.getInstance().getContainer() == null ?
                new HashMap<String, UrlCredential>() :
                RepubblicaApplication.getInstance().getContainer().getUrlCredentialsDictionary() == null ?
                        new HashMap<String, UrlCredential>() :
                        RepubblicaApplication.getInstance().getContainer().getUrlCredentialsDictionary();
    }
}
