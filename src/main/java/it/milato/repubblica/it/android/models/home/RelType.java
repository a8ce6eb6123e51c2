/*
 * Enumerates the rel values a feed link can carry and converts the raw attribute string into a
 * constant. A static table built once at class load maps each hyphenated rel name to its constant,
 * and fromString looks up that table and falls back to unknown.
 */
package it.milato.repubblica.it.android.models.home;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum RelType {

    unknown,
    pocket,
    storyItem,
    cluster2TitleRelated,
    cluster3TitleRelated,
    cluster4TitleRelated,
    title2Related,
    summaryRelated,
    storyAlternate,
    replicaPhotoAlternate,
    mobileDetailAlternate,
    photoAlternate,
    alternate,
    detailAlternate,
    headlinePhotoAlternate,
    linksRelated,
    thumbAlternate;

    /**
     * Keyed by the exact rel text, which differs from the constant names, so valueOf could not be
     * used.
     */
    private static Map<String, RelType> mStringMap;

    static {
        // Every constant except unknown has one entry here; a new constant needs a line in this
        // block or fromString will map it to unknown.
        Map<String, RelType> map = new HashMap<String, RelType>();
        map.put("detail-alternate", detailAlternate);
        map.put("links-related", linksRelated);
        map.put("alternate", alternate);
        map.put("photo-alternate", photoAlternate);
        map.put("mobile-detail-alternate", mobileDetailAlternate);
        map.put("replica-photo-alternate", replicaPhotoAlternate);
        map.put("story-alternate", storyAlternate);
        map.put("summary-related", summaryRelated);
        map.put("title2-related", title2Related);
        map.put("cluster-2-title-related", cluster2TitleRelated);
        map.put("cluster-3-title-related", cluster3TitleRelated);
        map.put("cluster-4-title-related", cluster4TitleRelated);
        map.put("story-item", storyItem);
        map.put("pocket", pocket);
        map.put("headline-photo-alternate", headlinePhotoAlternate);
        map.put("thumb-alternate", thumbAlternate);
        // Wrapped read-only after filling so later code cannot change the mapping.
        mStringMap = Collections.unmodifiableMap(map);
    }

    /**
     * Returns corresponding enum value or {@link it.milato.repubblica.it.android.models.home.RelType#unknown},
     * if passed string is not equals to any enum name
     *
     * @param s string representing particular enum instance
     * @return refer method description
     */
    public static @NotNull RelType fromString(@Nullable String s) {
        RelType result = unknown;
        if (s != null) {
            // Lookup is exact and case-sensitive: "story-item" gives storyItem, while "Story-Item"
            // or "storyItem" gives unknown.
            RelType tmp = mStringMap.get(s);
            if (tmp != null) {
                result = tmp;
            }
        }
        return result;
    }

}
