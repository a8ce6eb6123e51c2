/*
 * Root of a comuni XML document, collecting its inline comune elements.
 */
package it.milato.repubblica.it.android.models.meteo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "comuni", strict = false)
public class ComuniResponse {

    /**
     * Never returns null: an absent list becomes an empty immutable list, otherwise the parsed
     * list itself is returned.
     */
    @NotNull
    public List<Comune> getComuniList() {
        return comuneList != null ? comuneList : Collections.<Comune>emptyList();
    }

    @ElementList(inline = true, required = false) @Nullable private ArrayList<Comune> comuneList;
}
