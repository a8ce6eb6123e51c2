/*
 * Lists the kinds a related item can have, including an unknown value.
 */
package it.milato.repubblica.it.android.models.display;

public enum RelatedType {
    unknown, article, photo, video, extra;
}
