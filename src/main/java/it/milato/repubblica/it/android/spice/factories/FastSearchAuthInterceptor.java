/*
 * Adds a Basic Authorization header built from the credential that the application's URL
 * credential dictionary holds for the base URL given at construction. The lookup runs again on
 * every intercepted request, so dictionary changes made after construction take effect. When the
 * dictionary or the entry is missing, no header is added.
 */
package it.milato.repubblica.it.android.spice.factories;

import android.text.TextUtils;
import android.util.Base64;

import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.config.UrlCredential;

import java.util.HashMap;

import retrofit.RequestInterceptor;

public class FastSearchAuthInterceptor implements RequestInterceptor {

    private String baseUrl;

    public FastSearchAuthInterceptor(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public void intercept(RequestFacade requestFacade) {
        String credentials = getEncodedCredentialsForUrl(baseUrl);
        if (!TextUtils.isEmpty(credentials)) {
            requestFacade.addHeader("Authorization", credentials);
        }
    }

    /**
     * Returns null when there is no dictionary or no entry for the URL. Otherwise the user and the
     * password key are joined with a colon and Base64-encoded without line wraps.
     */
    private String getEncodedCredentialsForUrl(String baseUrl) {
        HashMap<String, UrlCredential> credentialDictionary = RepubblicaApplication.getInstance().getContainer().getUrlCredentialsDictionary();
        UrlCredential credential = null;
        if (credentialDictionary != null) {
            credential = credentialDictionary.get(baseUrl);
        }

        String encodedCredentials = null;
        if (credential != null) {
            String userAndPassword = credential.getUser() + ":" + credential.getPasswordKey();
            encodedCredentials = "Basic " + Base64.encodeToString(userAndPassword.getBytes(), Base64.NO_WRAP);
        }

        return encodedCredentials;
    }

}
