/*
 * Carries a list of Article objects in a final field. The list is stored as given, not copied, so
 * later changes to it show through.
 */
package it.milato.repubblica.it.android.events;

import it.milato.repubblica.it.android.models.display.Article;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class TopReadArticlesChangedEvent {
    @NotNull public final ArrayList<Article> articles;

    public TopReadArticlesChangedEvent(@NotNull ArrayList<Article> articles) {
        this.articles = articles;
    }
}
