package it.milato.repubblica.it.android;

import it.milato.repubblica.it.android.models.config.HttpBasicAuthCredentials;

/**
 * Settings of this build of the app.
 */
public class Environment {

    /**
     * Offers the premium edition: its home box, its drawer item and its related articles.
     */
    public static final boolean MANAGE_REPUBBLICA_PLUS = true;

    /**
     * Puts a red header over each folded overflow section, for checking the parsers.
     */
    public static final boolean showDebugHeader = false;

    /**
     * Basic authentication sent with the sport results feed.
     */
    public static final HttpBasicAuthCredentials HTTP_BASIC_AUTH_CREDENTIALS_RISULTATI =
            new HttpBasicAuthCredentials("risultati", "risultati-test");
}
