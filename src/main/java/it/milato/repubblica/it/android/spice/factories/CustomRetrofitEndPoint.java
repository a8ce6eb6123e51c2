package it.milato.repubblica.it.android.spice.factories;

import retrofit.Endpoint;

/**
 * Endpoint whose URL can be changed: the factory points it at the base URL of each request
 * before handing out an interface. Each request calls the interface on the thread that asked the
 * factory for it, and the cached and uncached spice services run their requests on threads of
 * their own, so the URL is kept per thread.
 */
public class CustomRetrofitEndPoint implements Endpoint {

    private final ThreadLocal<String> mUrl = new ThreadLocal<>();

    public void setUrl(String url) {
        mUrl.set(url);
    }

    @Override
    public String getUrl() {
        return mUrl.get();
    }

    @Override
    public String getName() {
        return "default";
    }
}
