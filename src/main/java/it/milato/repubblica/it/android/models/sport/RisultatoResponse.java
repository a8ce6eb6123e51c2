/*
 * Parses a response whose root holds a mix of partita and diretta entries into one list of
 * Risultato.
 */
package it.milato.repubblica.it.android.models.sport;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Root;

@Root(name = "response", strict = false)
public class RisultatoResponse {

    /**
     * The union lets Simple XML pick the type for each inline entry by its element name, so
     * RisultatoPartita and RisultatoDiretta items can be interleaved in one list.
     */
    @ElementListUnion({
            @ElementList(inline = true, required = false, type = RisultatoPartita.class),
            @ElementList(inline = true, required = false, type = RisultatoDiretta.class)
    })
    @Nullable
    private List<Risultato> risultatoList;

    @NotNull
    public List<Risultato> getRisultatoList() {
        return risultatoList != null ? Collections.unmodifiableList(risultatoList) : Collections.<Risultato>emptyList();
    }
}
