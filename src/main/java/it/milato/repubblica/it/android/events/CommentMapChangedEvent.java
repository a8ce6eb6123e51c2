/*
 * Carries a CommentMap in a final field set once by the constructor; the annotation marks it as
 * expected to be non-null.
 */
package it.milato.repubblica.it.android.events;

import it.milato.repubblica.it.android.models.comment.CommentMap;

import org.jetbrains.annotations.NotNull;

/**
 * Event posted when the comment map changed
 */
public class CommentMapChangedEvent {
    @NotNull public final CommentMap map;

    public CommentMapChangedEvent(@NotNull CommentMap pCommentiMap) {
        this.map = pCommentiMap;
    }
}
