/*
 * Enumerates the sections an article list can belong to, and is used as the key of ArticleMap's
 * EnumMap. Two static lookups, built once in the class initializer, translate a Layout or a
 * service unique key into a constant. Input that neither lookup knows maps to Uncategorized.
 * Because the stored map is serialized and Java serializes enum constants by name, renaming a
 * constant stops stored maps from reading back.
 */
package it.milato.repubblica.it.android.models.display;

import it.milato.repubblica.it.android.models.ge.Layout;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public enum Homepage
{
    /**
     * Uncategorized is also the fallback result of both lookup methods.
     */
    Uncategorized     //0
    , AdvMastHead
    , Header

    , Breaking_news
    , Ultimo_aggiornamento

    , Apertura

    , Padellone
    , Rullo_e_riaperture //Rullo Riapertura
    , Spalla //Spalla
    , Sottospalla //Sottospalla
    , Vaschetta_Pocket // vaschetta
    , Vaschetta_Sport // vaschetta
    , Vaschetta_RepubblicaTV // vaschetta
    , Vaschetta_Economia // vaschetta
    , Vaschetta_Tecnologia // vaschetta
    , Vaschetta_Ambiente // vaschetta
    , Vaschetta_Edizioni_Locali // vaschetta

    , Opinioni
    , Vaschetta_Motori // vaschetta
    , Vaschetta_Salute // vaschetta
    , Vaschetta_Casa // vaschetta
    , Vaschetta_Viaggi // vaschetta
    , Vaschetta_Spettacoli // vaschetta
    , Vaschetta_Donna // vaschetta


    , RepubblicaPlus
    , Fallback
    , RepubblicaPlus_LaRepubblica
    , RepubblicaPlus_Venerdi
    , RepubblicaPlus_Sera
    , RepubblicaPlus_D
    , RepubblicaPlus_AffariFinanza

    , LastUpdated

    , Oroscopo

    , Blog

    , Rubriche

    , BoxColonnaDestra
    , Fotogallery
    , Videogallery
    , Edizioni_Locali_Sport
    , Tag
    , Search
    , Overflow      //overflow
    , TopReads

    , RepubblicaTV_Detail_PrimoPiano
    , RepubblicaTV_Detail_Copertina

    , Riapertura

    , Sport_Vari
    , Sport_InEvidenza
    , RepubblicaTV_Detail_Dynamics
    , Sport_Classifiche
    , Sport_RisultatiPartite
    , Sport_RisultatiDirette

    //mapped from the sport_dirette_* service keys
    , Sport_RisultatiDiretteInCorso
    , Sport_RisultatiDiretteProgrammate
    , Sport_RisultatiDiretteConcluse

    , LiveCommentary

    , Meteo
    , Economia_Ticker
    , Sport_Ultimora
    , Sport_Ultimora_CurrentDay
    , Home_Dirette_Ticker
    ;

    /**
     * Set only in the static block below, and wrapped read-only there.
     */
    private static Map<Layout, Homepage> mLayoutMap;

    private static Map<String, Homepage> mServiceKeyMap;

    static {
        // Only these ten layouts map to a section; every other Layout resolves to Uncategorized.
        Map<Layout, Homepage> map = new EnumMap<>(Layout.class);
        map.put(Layout.sport, Vaschetta_Sport);
        map.put(Layout.economia, Vaschetta_Economia);
        map.put(Layout.tecnologia, Vaschetta_Tecnologia);
        map.put(Layout.ambiente, Vaschetta_Ambiente);
        map.put(Layout.motori, Vaschetta_Motori);
        map.put(Layout.salute, Vaschetta_Salute);
        map.put(Layout.casa, Vaschetta_Casa);
        map.put(Layout.viaggi, Vaschetta_Viaggi);
        map.put(Layout.spettacoli, Vaschetta_Spettacoli);
        map.put(Layout.donna, Vaschetta_Donna);

        mLayoutMap = Collections.unmodifiableMap(map);

        // Matching is exact and case-sensitive on the whole key.
        Map<String, Homepage> serviceKeyMap = new HashMap<>();
        serviceKeyMap.put("sport_dirette_in_corso", Homepage.Sport_RisultatiDiretteInCorso);
        serviceKeyMap.put("sport_dirette_programmate", Homepage.Sport_RisultatiDiretteProgrammate);
        serviceKeyMap.put("sport_dirette_concluse", Homepage.Sport_RisultatiDiretteConcluse);
        mServiceKeyMap = Collections.unmodifiableMap(serviceKeyMap);
    }

    /**
     * For example, Layout.motori gives Vaschetta_Motori, and a layout not in the map gives
     * Uncategorized instead of null.
     */
    public static Homepage fromLayout(@NotNull final Layout layout) {
        final Homepage result = mLayoutMap.get(layout);
        return result == null ? Uncategorized : result;
    }

    /**
     * For example, "sport_dirette_concluse" gives Sport_RisultatiDiretteConcluse, while
     * "sport_dirette" or "" gives Uncategorized.
     */
    public static Homepage fromServiceKey(@NotNull final String serviceUniqueKey) {
        final Homepage result = mServiceKeyMap.get(serviceUniqueKey);
        return result == null ? Uncategorized : result;
    }
}
