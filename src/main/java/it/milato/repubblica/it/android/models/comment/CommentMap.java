/*
 * Wraps a map from key to Comment and answers each key with that comment's count.
 */
package it.milato.repubblica.it.android.models.comment;

import it.milato.repubblica.it.android.core.Functions;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class CommentMap extends Functions.AbstractMapKeyProcessor<String, Comment, Integer> {
    public static CommentMap EMPTY = new CommentMap(Collections.emptyMap());

    public CommentMap(@NotNull Map<String, Comment> commentMap) {
        super(commentMap);
    }

    /**
     * Returns -1 when the key is missing or its count is null, which keeps an unknown count apart
     * from a real 0.
     */
    @Override
    public Integer get(String key) {
        int i = -1;
        Comment comment = this.map.get(key);
        if (!(comment == null || comment.count == null)) {
            i = comment.count;
        }
        return i;
    }

    public boolean isEmpty() {
        return this.map.isEmpty();
    }
}
