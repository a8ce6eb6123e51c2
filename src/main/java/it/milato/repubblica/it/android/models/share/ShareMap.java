package it.milato.repubblica.it.android.models.share;

import it.milato.repubblica.it.android.core.Functions;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Specific implementation of a map key processor. Returns the total number of shares per item.
 */
public class ShareMap extends Functions.AbstractMapKeyProcessor<String, Share, Integer> {

    /**
     * Shared instance backed by an immutable empty map, so every lookup on it returns -1.
     */
    public static ShareMap EMPTY = new ShareMap(Collections.emptyMap());

    /**
     * The map is kept as given, so later changes to it show through lookups.
     */
    public ShareMap(@NotNull Map<String, Share> shareMap) {
        super(shareMap);
    }

    /**
     * Returns the share total count if available. Returns -1 otherwise
     * @param key item unique id
     * @return the total share count
     */
    @Override
    public Integer get(String key) {
        // -1 marks an unknown count, so callers can tell it from a real count of zero.
        int result = -1;
        Share share = map.get(key);
        if (share != null && share.totalCount != null) {
            result = share.totalCount;
        }
        return result;
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }
}
