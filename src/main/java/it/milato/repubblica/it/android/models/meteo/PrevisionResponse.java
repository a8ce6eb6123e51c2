/*
 * Root of a daily_index document, gathering its prevision elements in document order.
 */
package it.milato.repubblica.it.android.models.meteo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "daily_index", strict = false)
public class PrevisionResponse implements Serializable {

    private static final long serialVersionUID = 1;

    @ElementList(inline = true, required = false) @Nullable
    private ArrayList<Prevision> previsionList;

    /**
     * Returns an empty immutable list when no prevision was parsed, otherwise the parsed list
     * itself, so edits by callers change this object.
     */
    @NotNull
    public List<Prevision> getPrevisionList() {
        return previsionList != null ? previsionList : Collections.<Prevision>emptyList();
    }
}
