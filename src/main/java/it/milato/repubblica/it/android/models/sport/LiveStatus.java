package it.milato.repubblica.it.android.models.sport;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Match status decoded from the numeric string codes "0" to "3". fromString maps anything else,
 * including null, to Undefined, so callers always get a value.
 */
public enum LiveStatus {
    Undefined, Next, Live, Played;

    private static Map<String, LiveStatus> mMap;

    static {
        Map<String, LiveStatus> map = new HashMap<>();
        map.put("0", Undefined);
        map.put("1", Next);
        map.put("2", Live);
        map.put("3", Played);
        mMap = Collections.unmodifiableMap(map);
    }

    /**
     * For example, "2" gives Live, while "5" or " 2" with a leading space give Undefined, since
     * the lookup is exact.
     */
    @NotNull
    public static LiveStatus fromString(@Nullable String str) {
        LiveStatus result = LiveStatus.Undefined;
        if (str != null) {
            LiveStatus status = mMap.get(str);
            if (status != null) {
                result = status;
            }
        }
        return result;
    }
}
