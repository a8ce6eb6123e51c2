package it.milato.repubblica.it.android.events;

import it.milato.repubblica.it.android.models.detail.Tag;

import org.jetbrains.annotations.NotNull;

/**
 * Event sent when a {@link it.milato.repubblica.it.android.models.detail.Tag} is clicked
 */
public class TagClickedEvent {
    /**
     * Never null; this is the tag that was clicked.
     */
    @NotNull public final Tag tag;

    public TagClickedEvent(@NotNull Tag clickedTag) {
        this.tag = clickedTag;
    }
}
