/*
 * Wraps the classifica entries that sit inline under a response root. Root keeps its default
 * strict mode here, so an unexpected child element makes parsing fail.
 */
package it.milato.repubblica.it.android.models.sport;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "response")
public class ClassificaResponse {

    @ElementList(inline = true, required = false)
    @Nullable
    private List<Classifica> classificaList;

    @NotNull
    public List<Classifica> getClassificaList() {
        return classificaList != null ? Collections.unmodifiableList(classificaList) : Collections.<Classifica>emptyList();
    }

}
