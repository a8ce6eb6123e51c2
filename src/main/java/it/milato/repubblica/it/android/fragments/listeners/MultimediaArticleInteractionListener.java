package it.milato.repubblica.it.android.fragments.listeners;

import it.milato.repubblica.it.android.models.display.Article;

/**
 * Callback that receives the Article of a multimedia article click.
 */
public interface MultimediaArticleInteractionListener {
    void onMultimediaArticleClick(Article article);
}
