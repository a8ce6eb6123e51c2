/*
 * Carries an optional Article. The no-argument constructor leaves it null, so readers must check
 * article before use.
 */
package it.milato.repubblica.it.android.events;

import it.milato.repubblica.it.android.models.display.Article;

import org.jetbrains.annotations.Nullable;

public class AdvBigRectangleQueriedEvent {

    @Nullable
    public Article article;

    public AdvBigRectangleQueriedEvent() {
        this.article = null;
    }

    public AdvBigRectangleQueriedEvent(@Nullable Article pArticle) {
        this.article = pArticle;
    }
}
