package it.milato.repubblica.it.android.fragments.listeners;

import it.milato.repubblica.it.android.models.display.Article;

/**
 * Callbacks from a detail view: a title change, and an interaction that passes either an Article
 * or a String.
 */
public interface DetailInteractionListener {
    void onChangeActivityTitle(String str);

    void onDetailInteraction(Article article);

    void onDetailInteraction(String str);
}
