/*
 * Six plain request hint constants, with no fields or behaviour attached.
 */
package it.milato.repubblica.it.android.core;

public enum  RequestHint {

     DEFAULT,
     CONTAINER,
     MAIN_ARTICLES,
     OTHER_ARTICLES,
     INDEPENDENT_NO_LOADING,
     INDEPENDENT_WITH_LOADING;

}
