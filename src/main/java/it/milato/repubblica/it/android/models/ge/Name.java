/*
 * Maps name strings to enum constants, returning none for null or unrecognised input so that
 * callers never receive null.
 */
package it.milato.repubblica.it.android.models.ge;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public enum Name
{
    none,
    author,
    blog_name,
    pubfromdate;
    private static Map<String, Name> mStringMap;

    static
    {
        Map<String, Name> map = new HashMap<>();

        map.put("author", author);
        map.put("blog_name", blog_name);
        map.put("pubfromdate", pubfromdate);

        mStringMap = Collections.unmodifiableMap(map);
    }

    public static Name fromString(@Nullable String string)
    {
        Name ret = none;
        if (string != null)
        {
            // Unlike Layout and Type, this lookup does not lower-case its key. So author gives
            // author, but Author gives none.
            ret = mStringMap.get(string);
            if (ret == null)
                ret = none;
        }

        return ret;
    }
}
