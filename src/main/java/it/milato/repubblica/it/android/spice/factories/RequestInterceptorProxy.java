/*
 * Forwards each request to a swappable RequestInterceptor, which starts as RequestInterceptor.NONE
 * and returns to it on reset. One instance registered on a RestAdapter can therefore change
 * authentication between calls.
 */
package it.milato.repubblica.it.android.spice.factories;

import org.jetbrains.annotations.NotNull;

import retrofit.RequestInterceptor;

public class RequestInterceptorProxy implements RequestInterceptor {

    public static RequestInterceptorProxy EMPTY = new RequestInterceptorProxy();

    @NotNull
    private RequestInterceptor interceptor = RequestInterceptor.NONE;

    public void setInterceptor(@NotNull RequestInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    @Override
    public void intercept(RequestFacade request) {
        interceptor.intercept(request);
    }

    public void reset() {
        interceptor = RequestInterceptor.NONE;
    }
}
