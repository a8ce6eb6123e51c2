/*
 * Holds an optional Article. The empty constructor and a null argument both leave article null, so
 * receivers must check it before use.
 */
package it.milato.repubblica.it.android.events;

import it.milato.repubblica.it.android.models.display.Article;

import org.jetbrains.annotations.Nullable;

/**
 * Event sent when query ADV completed
 */
public class AdvMastHeadArticleQueriedEvent {
    @Nullable
    public Article article;

    public AdvMastHeadArticleQueriedEvent() {
        this.article = null;
    }

    public AdvMastHeadArticleQueriedEvent(@Nullable Article pArticle) {
        this.article = pArticle;
    }
}
