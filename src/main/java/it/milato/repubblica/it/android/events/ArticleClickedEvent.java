package it.milato.repubblica.it.android.events;

import it.milato.repubblica.it.android.models.display.Article;

import org.jetbrains.annotations.NotNull;

/**
 * Event sent when a {@link it.milato.repubblica.it.android.models.display.Article} is clicked
 */
public class ArticleClickedEvent {
    /**
     * Never null; subscribers can open the clicked article without a check.
     */
    @NotNull
    public final Article article;

    public ArticleClickedEvent(@NotNull Article article) {
        this.article = article;
    }
}
