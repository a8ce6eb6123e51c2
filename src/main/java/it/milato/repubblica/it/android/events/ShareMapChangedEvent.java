package it.milato.repubblica.it.android.events;

import it.milato.repubblica.it.android.models.share.ShareMap;

import org.jetbrains.annotations.NotNull;

/**
 * Event posted when the {@link ShareMap} changed
 */
public class ShareMapChangedEvent {
    /**
     * Never null; carries the whole updated share map.
     */
    @NotNull public final ShareMap map;

    public ShareMapChangedEvent(@NotNull ShareMap map) {
        this.map = map;
    }
}
