/*
 * Wraps the squadra entries listed inline under a strict response root.
 */
package it.milato.repubblica.it.android.models.sport;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "response")
public class SquadraResponse {

    @ElementList(inline = true, required = false)
    @Nullable
    private List<Squadra> squadraList;

    @NotNull
    public List<Squadra> getSquadraList() {
        return squadraList != null ? Collections.unmodifiableList(squadraList) : Collections.<Squadra>emptyList();
    }
}
