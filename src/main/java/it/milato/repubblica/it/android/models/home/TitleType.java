package it.milato.repubblica.it.android.models.home;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public enum TitleType {

    unknown,
    html,
    text;

    private static Map<String, TitleType> mStringMap;

    static {
        Map<String, TitleType> map = new HashMap<>();
        map.put("html", html);
        map.put("text", text);
        mStringMap = Collections.unmodifiableMap(map);
    }

    /**
     * Returns corresponding enum value or {@link it.milato.repubblica.it.android.models.home.TitleType#unknown},
     * if passed string is not equals to any enum name
     *
     * @param s string representing particular enum instance
     * @return refer method description
     */
    public static TitleType fromString(@Nullable String s) {
        TitleType result = unknown;
        if (s != null) {
            // HashMap lookup returns null for unmatched strings, which is replaced by unknown so
            // the result is never null.
            result = mStringMap.get(s);
            if (result == null) {
                result = TitleType.unknown;
            }
        }
        return result;
    }
}
