/*
 * Maps layout names to enum constants, and toString of def gives default, matching its map key.
 * fromString lower-cases its input first, so matching ignores case, and it returns def for null or
 * unknown strings.
 */
package it.milato.repubblica.it.android.models.ge;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public enum Layout
{
    def
            {
                @Override
                public String toString()
                {
                    return "default";
                }
            },

    stampa,
    r2,
    sport,
    economia,
    tecnologia,
    ambiente,
    casa,
    edizioni_locali,
    viaggi,
    motori,
    spettacoli,
    salute,
    donna,
    blog,
    large;

    private static Map<String, Layout> mStringMap;

    static
    {
        Map<String, Layout> map = new HashMap<>();

        map.put("default", def);
        // These keys are aliases: col_6_2 also means def, casadesign means casa, and locali means
        // edizioni_locali.
        map.put("col_6_2", def);
        map.put("stampa", stampa);
        map.put("r2", r2);
        map.put("ambiente", ambiente);
        map.put("sport", sport);
        map.put("economia", economia);
        map.put("tecnologia", tecnologia);
        map.put("salute", salute);
        map.put("viaggi", viaggi);
        map.put("spettacoli", spettacoli);
        map.put("casadesign", casa);
        map.put("motori", motori);
        map.put("locali", edizioni_locali);
        map.put("donna", donna);
        map.put("blog", blog);
        map.put("large", large);

        mStringMap = Collections.unmodifiableMap(map);
    }

    public static Layout fromString(@Nullable String string)
    {
        // Starting from def covers the null case without any lookup.
        Layout ret = def;
        if (string != null)
        {
            // For example, CasaDesign is lowered to casadesign and returns casa, and Sport returns
            // sport. col_6_3 finds no key, so it falls back to def.
            ret = mStringMap.get(string.toLowerCase());
            if (ret == null)
                ret = def;
        }

        return ret;
    }
}
