/*
 * Serializable, read-only snapshot of an ordered article collection, with a linear lookup by
 * article id.
 */
package it.milato.repubblica.it.android.models.display;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ArticleList implements Serializable
{
    // <editor-fold desc="fields">
    private static final long serialVersionUID = 0L;
    public final List<Article> articles;
    // </editor-fold>

    // <editor-fold desc="constructors">
    public ArticleList(final Collection<Article> articles) {
        // The copy keeps the list fixed even if the source collection changes, and the order is
        // the iteration order of that collection.
        this.articles = Collections.unmodifiableList(new ArrayList<>(articles));
    }
    // </editor-fold>

    // <editor-fold desc="methods">
    public boolean containsArticleWithId(final String id) {
        boolean result = false;
        for (Article article : this.articles) {
            // Articles with a null or empty articleId never match, so a null id always gives
            // false; the scan stops at the first match.
            if (!TextUtils.isEmpty(article.articleId) && article.articleId.equals(id)) {
                result = true;
                break;
            }
        }
        return result;
    }
    // </editor-fold>
}
