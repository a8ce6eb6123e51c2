/*
 * One live-commentary event read from a diretta element. After parsing, a commit hook turns the
 * raw evento text into a MatchEvent.
 */
package it.milato.repubblica.it.android.models.sport;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Commit;

@Root(name = "diretta", strict = false)
public class Diretta {

    @Element(name = "iddiretta", required = false)
    @Nullable
    public String idDiretta;

    @Element(name = "evento", required = false)
    @Nullable
    private String eventoString;

    /**
     * Not mapped from XML; it is set only by buildMatchEvent, so it holds Unknown when evento is
     * absent.
     */
    @NotNull
    public MatchEvent evento;

    /**
     * Unlike the optional fields above, these four elements keep Element's default required
     * setting, so parsing fails if any one of them is missing.
     */
    @Element
    @Nullable
    public String sport;

    @Element
    @Nullable
    public String minuto;

    @Element
    @Nullable
    public String tempo;

    @Element
    @Nullable
    public String testo;

    @Commit
    private void buildMatchEvent() {
        evento = MatchEvent.fromString(eventoString);
    }
}
