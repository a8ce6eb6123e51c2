/*
 * Fixed set of four detail kinds.
 */
package it.milato.repubblica.it.android.models.detail;

public enum DetailType {
    ARTICOLO,
    VIDEO,
    FOTO,
    DIRETTA
}
