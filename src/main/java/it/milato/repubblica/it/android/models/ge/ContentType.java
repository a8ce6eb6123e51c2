/*
 * Turns content-type strings into enum constants through a fixed lookup map, and turns constants
 * back into strings through toString. Constants whose string form is not a valid Java name
 * override toString to return that form, so sourceFoto gives source-foto. fromString never returns
 * null, because any string not in the map, null included, yields def.
 */
package it.milato.repubblica.it.android.models.ge;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Tipi di contenuti.
 * <p/>
 * La mappa statica permette di gestire asset senza
 * algoritmi lenti e basati sull'utilizzo del costruttore.
 * <p/>
 * Cio\u00E8 non occorre testare il valore con un for, o anche,
 * chiamare il costruttore. La mappa permette di ottenere l'enumeratore
 * diretta.
 *
 */
public enum ContentType
{
    /**
     * def has no key in the map, so it is reached only as the fallback for unknown input.
     */
    def,
    articolo,
    audio,
    diretta,

    direttaSport
            {
                @Override
                public String toString()
                {
                    return "diretta-sport";
                }
            },

    extra,
    foto,
    image,

    sourceArticolo
            {
                @Override
                public String toString()
                {
                    return "source-articolo";
                }
            },

    sourceAudio
            {
                @Override
                public String toString()
                {
                    return "source-audio";
                }
            },

    sourceDiretta
            {
                @Override
                public String toString()
                {
                    return "source-diretta";
                }
            },

    sourceFoto
            {
                @Override
                public String toString()
                {
                    return "source-foto";
                }
            },

    sourceVideo
            {
                @Override
                public String toString()
                {
                    return "source-video";
                }
            },

    storia,
    video,

    tagProtagonista
            {
                @Override
                public String toString()
                {
                    return "tag#protagonista";
                }
            },

    html
            {
                @Override
                public String toString()
                {
                    return "HTML";
                }
            };

    /**
     * Filled once in the static block, which runs after every constant exists, and then wrapped
     * read-only so it cannot change after class initialization.
     */
    private static Map<String, ContentType> mStringMap;

    static
    {
        Map<String, ContentType> map = new HashMap<>();

        map.put("articolo", articolo);
        map.put("audio", audio);
        // Several keys are aliases. LiveCommentary maps to diretta, and the capitalised Articolo
        // and Foto map to the same constants as their lower-case forms.
        map.put("LiveCommentary", diretta);
        map.put("diretta-sport", direttaSport);
        map.put("extra", extra);
        map.put("foto", foto);
        map.put("image", image);
        map.put("source-articolo", sourceArticolo);
        map.put("source-audio", sourceAudio);
        map.put("source-diretta", sourceDiretta);
        map.put("source-foto", sourceFoto);
        map.put("source-video", sourceVideo);
        map.put("storia", storia);
        map.put("video", video);
        map.put("tag#Protagonista", tagProtagonista);
        map.put("Articolo", articolo);
        map.put("Foto", foto);
        map.put("HTML", html);

        mStringMap = Collections.unmodifiableMap(map);
    }

    public static ContentType fromString(@Nullable String string)
    {
        // The lookup is exact and case-sensitive. Articolo and articolo both give articolo because
        // both keys exist, but ARTICOLO gives def. A null argument reaches HashMap.get, which
        // returns null, so it also falls back to def.
        ContentType ret = mStringMap.get(string);

        if(ret == null)
            ret = def;

        return ret;
    }
}
