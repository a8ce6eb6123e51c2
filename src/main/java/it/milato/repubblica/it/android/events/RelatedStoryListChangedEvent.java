/*
 * Pairs an optional Detail with a non-null list of RelatedStory objects. Both fields are final,
 * but the list is stored as given, so anyone holding it can still change its contents.
 */
package it.milato.repubblica.it.android.events;

import it.milato.repubblica.it.android.models.detail.Detail;
import it.milato.repubblica.it.android.models.detail.RelatedStory;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Event posted when the RelatedStory list changed
 */
public class RelatedStoryListChangedEvent {
    @Nullable public final Detail detail;
    @NotNull public final ArrayList<RelatedStory> stories;

    public RelatedStoryListChangedEvent(@Nullable Detail d, @NotNull ArrayList<RelatedStory> stories) {
        this.detail = d;
        this.stories = stories;
    }
}
