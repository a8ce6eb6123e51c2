/*
 * Serializable wrapper around a nullable list of related stories. It hands out a fresh list on
 * each read, so callers never see null.
 */
package it.milato.repubblica.it.android.models.detail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RelatedStoryContainer implements Serializable {
    private static final long serialVersionUID = -1;

    @Nullable
    private final List<RelatedStory> relatedStories;

    public RelatedStoryContainer(@Nullable List<RelatedStory> relatedStories){
        this.relatedStories = relatedStories;
    }

    @NotNull
    public List<RelatedStory> getRelatedStories() {
        // Returns a new list each call: empty when no list was given, otherwise a copy. Changes to
        // the result therefore never reach the stored list.
        return relatedStories == null ? new ArrayList<>() : new ArrayList<>(relatedStories);
    }


}
