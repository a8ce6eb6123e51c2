/*
 * Root of a provincie document, collecting its inline provincia elements.
 */
package it.milato.repubblica.it.android.models.meteo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "provincie", strict = false)
public class ProvicieResponse {

    @ElementList(inline = true, required = false) @Nullable private ArrayList<Provincia> provinciaList;

    /**
     * Never null: gives an empty immutable list when nothing was parsed, else the stored list
     * itself.
     */
    @NotNull
    public List<Provincia> getProvinceList() {
        return provinciaList != null ? provinciaList : Collections.<Provincia>emptyList();
    }
}
