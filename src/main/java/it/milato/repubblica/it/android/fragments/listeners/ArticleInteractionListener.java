/*
 * Callback that receives an ArticleClickedEvent and returns a boolean to its caller.
 */
package it.milato.repubblica.it.android.fragments.listeners;

import it.milato.repubblica.it.android.events.ArticleClickedEvent;

public interface ArticleInteractionListener {
    boolean onArticleClick(ArticleClickedEvent articleClickedEvent);
}
