/*
 * Simple XML model of an indici element whose indice children sit inline, with no wrapping list
 * element.
 */
package it.milato.repubblica.it.android.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "indici", strict = false)
public class IndiciResponse {
    @Nullable
    @ElementList(inline = true, required = false)
    public ArrayList<Indice> indiceList;

    /**
     * Never returns null: it gives back the parsed list itself, or an immutable empty list when no
     * indice element was present.
     */
    @NotNull
    public List<Indice> getIndiceList() {
        return this.indiceList != null ? this.indiceList : Collections.emptyList();
    }
}
