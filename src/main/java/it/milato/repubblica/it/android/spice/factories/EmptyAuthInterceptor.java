/*
 * A RequestInterceptor that leaves every request unchanged and adds no headers.
 */
package it.milato.repubblica.it.android.spice.factories;

import retrofit.RequestInterceptor;

public class EmptyAuthInterceptor implements RequestInterceptor {

    @Override
    public void intercept(RequestFacade requestFacade) {
    }

}
