/*
 * Holds only public String constants, with no methods. Every value is distinct, so no two
 * constants collide as keys. Because they are compile-time constants, callers inline them, and a
 * changed value takes effect only where callers are recompiled.
 */
package it.milato.repubblica.it.android.utilities;

/**
 * Rappresenta l'insieme di tutte le chiavi univoche utilizzate per l'estrazione dati
 * dai vari servizi utilizzati.
 */

public class ServiceUniqueKeys {
    /**
     * The hash marks make this value differ in form from every section key below.
     */
    public static final String DEFAULT = "#def#";

    public static final String HOME = "home";

    public static final String HOME_BLOG = "home_blog";
    /**
     * The identifier's word order differs from its value. The webview key's value "bocca_blog" is
     * a prefix of the image key's value "bocca_blog_image", which matters to any prefix-based
     * match.
     */
    public static final String BLOG_BOCCA_IMAGE = "bocca_blog_image";
    public static final String BLOG_BOCCA_WEBVIEW = "bocca_blog";

    public static final String SALUTE = "salute";

    public static final String CASA = "casa";

    public static final String TECNOLOGIA = "tecnologia";

    public static final String MOTORI = "motori";

    public static final String SPORT = "sport";
    /**
     * Every sport key's value begins with "sport_", and the SPORT value is that same bare prefix.
     */
    public static final String SPORT_CALENDARI = "sport_calendari";
    public static final String SPORT_CLASSIFICHE = "sport_classifiche";
    /**
     * The value is "sport_match_detail", so searching by the constant's wording will not find
     * where it is used as a string.
     */
    public static final String SPORT_DETTAGLIO_PARTITA = "sport_match_detail";
    public static final String SPORT_DIRETTE_IN_CORSO = "sport_dirette_in_corso";
    public static final String SPORT_DIRETTE_PROGRAMMATE = "sport_dirette_programmate";
    public static final String SPORT_DIRETTE_CONCLUSE = "sport_dirette_concluse";
    public static final String SPORT_DIRETTE_ALL = "sport_dirette_all";
    public static final String SPORT_LOGHI_SQUADRE = "sport_loghi_squadre";
    public static final String SPORT_SQUADRE = "sport_squadre";
    public static final String SPORT_LIVE_COMMENTARY = "sport_live_commentary";
    public static final String SPORT_GIORNATA_CORRENTE = "sport_giornata_corrente";
    public static final String SPORT_ULTIMORA = "sport_ultimora";
    public static final String SPORT_RISULTATI = "sport_risultati";

    public static final String I_PIU_LETTI = "i_piu_letti";

    public static final String ECONOMIA = "economia";
    public static final String ECONOMIA_INDICI = "economia_indici";
    public static final String ECONOMIA_FINANZA = "economia_finanza";

    public static final String DONNA = "donna";

    public static final String AMBIENTE = "ambiente";

    public static final String OROSCOPO = "oroscopo";

    public static final String METEO = "meteo";
    public static final String METEO_PROVINCE = "meteo_province";
    public static final String METEO_COMUNI = "meteo_comuni";
    /**
     * GOOGLE_GEOCODING is listed with the weather keys, but its value "google_reverse_geocoding"
     * has no "meteo" prefix.
     */
    public static final String GOOGLE_GEOCODING = "google_reverse_geocoding";

    public static final String VIAGGI = "viaggi";

    public static final String RUBRICHE = "rubriche";

    public static final String OPINIONI = "opinioni";

    public static final String SPETTACOLI = "spettacoli";

    public static final String REPUBBLICA_TV = "repubblica_tv";
    public static final String REPUBBLICA_TV_DETAIL_PRIMO_PIANO = "repubblica_tv_detail_primo_piano";
    public static final String REPUBBLICA_TV_SECOND = "repubblica_tv_second";
    public static final String REPUBBLICA_TV_DETAIL_COPERTINA = "repubblica_tv_detail_copertina";
    public static final String REPUBBLICA_TV_ARCHIVIO_COPERTINA = "repubblica_tv_archivio_copertina";
    /**
     * The value says "services" while the constant name says SERVICE.
     */
    public static final String REPUBBLICA_TV_DETAIL_SERVICE_CONTAINER = "repubblica_tv_detail_services_container";


    public static final String REPUBBLICA_PLUS = "repubblica_plus";
    /**
     * The suffixes of the plus values do not follow the constant names, for example
     * REPUBBLICA_PLUS_SERA maps to "repubblica_plus_rsera".
     */
    public static final String REPUBBLICA_PLUS_LA_REPUBBLICA = "repubblica_plus_la_rep";
    public static final String REPUBBLICA_PLUS_D = "repubblica_plus_d";
    public static final String REPUBBLICA_PLUS_IL_VENERDI = "repubblica_plus_ven";
    public static final String REPUBBLICA_PLUS_SERA = "repubblica_plus_rsera";
    public static final String REPUBBLICA_PLUS_AFFARI_FINANZA = "repubblica_plus_aef";

    /**
     * The value is just "search", without the "repubblica_" prefix the constant name suggests.
     */
    public static final String REPUBBLICA_SEARCH = "search";

    public static final String HOME_DIRETTE = "home_dirette";

    /**
     * This is the only camelCase value here, and since string keys compare case-sensitively,
     * "headerEdizioniLocali" must match exactly.
     */
    public static final String EDIZIONI_LOCALI = "headerEdizioniLocali";


}
