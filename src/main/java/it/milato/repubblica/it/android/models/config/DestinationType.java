/*
 * Closed set of destination kinds as enum constants, including none; the constant names are used
 * exactly as they stand, with no mapping attribute.
 */
package it.milato.repubblica.it.android.models.config;

public enum DestinationType {
    none,
    home,
    vaschetta,
    vaschetta_el,
    repubblica_tv_list,
    repubblica_plus,
    oroscopo,
    fotogallery_list,
    webview,
    vaschetta_spettacoli,
    vaschetta_fallback,
    vaschetta_rullo,
    vaschetta_aperturarullo,
    vaschetta_salute,
    vaschetta_sport,
    classifica_list,
    vaschetta_meteo,
    vaschetta_economia,
    ultimora_list,
    risultati_list,
    calendari_list
}
