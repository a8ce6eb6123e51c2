/*
 * Simple XML root that collects inline KPMContent elements and, once parsing finishes, sorts them
 * by date. getKpmList replaces a missing list with an empty one.
 */
package it.milato.repubblica.it.android.models.xlink;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Commit;

@Root(strict = false)
public class XLinkResponse {

    @ElementList(inline = true, required = false)
    @Nullable
    private ArrayList<KPMContent> kpmList;

    @NotNull
    public List<KPMContent> getKpmList() {
        // Collections.emptyList is immutable, so callers cannot add to the result when no elements
        // were parsed.
        return kpmList != null ? kpmList : Collections.<KPMContent>emptyList();
    }

    //Ordino in maniera decrescente per data
    @Commit
    void postProcessing() {
        if (kpmList != null) {
            // reverseOrder flips the ascending comparison, so a later date precedes an earlier
            // one. The comparison reads each item's date, which KPMContent's commit hook fills
            // from fromdate.
            Collections.sort(kpmList, Collections.reverseOrder(new Comparator<KPMContent>() {
                @Override
                public int compare(KPMContent lhs, KPMContent rhs) {
                    return lhs.date.compareTo(rhs.date);
                }
            }));
        }
    }
}
