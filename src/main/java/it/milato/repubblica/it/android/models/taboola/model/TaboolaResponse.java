/*
 * Holds one recommendations reply: its id and session token, used for visibility reporting and the
 * next request, plus the item list, which it converts into display articles.
 */
package it.milato.repubblica.it.android.models.taboola.model;

import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.ArticleBuilder;
import it.milato.repubblica.it.android.models.display.LayoutType;

import java.io.Serializable;
import java.util.ArrayList;

public class TaboolaResponse implements Serializable {
    private String session;
    private String id;
    private ArrayList<TaboolaArticle> list;

    public String getSessionTocken() {
        return session;
    }

    public String getResponseId() {
        return id;
    }

    /**
     * With a null list the result is empty; otherwise a taboola_header entry comes first, followed
     * by one entry per item, so four items give five entries. Each item uses its first thumbnail
     * or an empty image URL, and keeps itself as the original object.
     */
    public ArrayList<Article> getTaboolaArticles() {
        ArrayList<Article> items = new ArrayList<>();
        if (list != null) {
            ArticleBuilder builder = new ArticleBuilder();
            builder.layout(LayoutType.taboola_header);
            items.add(builder.createArticle());
            for (TaboolaArticle tarticle : list) {
                String url = tarticle.getContentUrl();
                builder = new ArticleBuilder();
                builder.title(tarticle.getName()
                ).summary(tarticle.getBranding()
                ).contentUrl(url
                ).imageUrl(tarticle.getThumbnail() != null && !tarticle.getThumbnail().isEmpty()
                        ? tarticle.getThumbnail().get(0).getUrl() : ""
                ).relatedType(tarticle.getType()
                ).layout(LayoutType.taboola
                ).originalObject(tarticle);

                items.add(builder.createArticle());
            }
        }
        return items;
    }


}
