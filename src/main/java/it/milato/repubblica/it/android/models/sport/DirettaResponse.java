/*
 * Holds the diretta entries that appear inline under the response root. The getter returns a
 * read-only view, or an empty list when none were parsed, and never null.
 */
package it.milato.repubblica.it.android.models.sport;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.ElementList;

public class DirettaResponse {

    @ElementList(inline = true, required = false)
    @Nullable
    private List<Diretta> direttaList;

    @NotNull
    public List<Diretta> getDirettaList() {
        return direttaList != null ? Collections.unmodifiableList(direttaList) : Collections.<Diretta>emptyList();
    }
}
