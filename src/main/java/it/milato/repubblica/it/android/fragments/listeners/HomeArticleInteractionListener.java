package it.milato.repubblica.it.android.fragments.listeners;

import it.milato.repubblica.it.android.models.display.Article;

/**
 * Callback that receives the Article of a home article click.
 */
public interface HomeArticleInteractionListener {
    void onHomeArticleClick(Article article);
}
