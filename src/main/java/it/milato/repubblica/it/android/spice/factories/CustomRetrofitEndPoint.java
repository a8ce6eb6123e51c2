package it.milato.repubblica.it.android.spice.factories;

import retrofit.Endpoint;

/**
 * Endpoint whose URL can be changed: the factory points it at the base URL of each request
 * before handing out an interface.
 */
public class CustomRetrofitEndPoint implements Endpoint {

    private String mUrl;

    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public String getName() {
        return "default";
    }
}
