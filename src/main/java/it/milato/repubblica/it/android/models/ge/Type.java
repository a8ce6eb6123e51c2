/*
 * Maps type strings to enum constants without regard to case, returning def for null or unknown
 * input.
 */
package it.milato.repubblica.it.android.models.ge;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public enum Type
{
    def,
    articolo,
    foto,
    speciale;

    private static Map<String, Type> mStringMap;

    static
    {
        Map<String, Type> map = new HashMap<>();

        map.put("default", def);
        map.put("articolo", articolo);
        map.put("foto", foto);
        map.put("speciale", speciale);


        mStringMap = Collections.unmodifiableMap(map);
    }

    public static Type fromString(@Nullable String string)
    {
        Type ret = def;
        if (string != null)
        {
            // Input is lower-cased before the lookup, so Speciale and FOTO give speciale and foto.
            // The string default, in any case, gives def.
            ret = mStringMap.get(string.toLowerCase());
            if (ret == null)
                ret = def;
        }

        return ret;
    }
}
