/*
 * Five plain priority constants; their declaration order fixes their ordinal values.
 */
package it.milato.repubblica.it.android.core;

public enum RequestPriority {

    NONE,
    CONTAINER,
    MAIN_ARTICLES,
    OTHER_ARTICLES,
    INDEPENDENT_WITH_LOADING;

}
