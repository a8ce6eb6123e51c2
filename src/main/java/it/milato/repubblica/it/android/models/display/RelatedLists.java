/*
 * Holds two article lists, one for home and one for detail, and can only be created through
 * newInstance because the constructor is private.
 */
package it.milato.repubblica.it.android.models.display;

import java.util.ArrayList;
import java.util.List;

public class RelatedLists {

    private List<Article> relatedForHome;
    private List<Article> relatedForDetail;

    private RelatedLists() {
    }

    public static RelatedLists newInstance(List<Article> relatedForHome, List<Article> relatedForDetail) {
        RelatedLists object = new RelatedLists();
        object.relatedForHome = relatedForHome;
        object.relatedForDetail = relatedForDetail;

        return object;
    }

    public List<Article> getRelatedForHome() {
        // A null list comes back as a new empty ArrayList that is not stored, so callers can
        // iterate without a null check, but adding to it does not change this object.
        return relatedForHome != null ? relatedForHome : new ArrayList<Article>();
    }

    public List<Article> getRelatedForDetail() {
        return relatedForDetail != null ? relatedForDetail : new ArrayList<Article>();
    }

}
