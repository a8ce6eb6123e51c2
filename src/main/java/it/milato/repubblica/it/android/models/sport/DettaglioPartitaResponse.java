/*
 * Models a response that nests matches under two lists of nations, each holding championships that
 * in turn hold matches. getPartita digs out a single match from the forced list only.
 */
package it.milato.repubblica.it.android.models.sport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "response", strict = false)
public class DettaglioPartitaResponse implements Serializable {

    private static final long serialVersionUID = 1L;
    @Nullable
    @ElementList(name = "partite_forzate", required = false, data = false)
    private List<Nazione> partite_forzate = new ArrayList<>();

    @Nullable
    @ElementList(name = "partite_non_forzate", required = false, data = false)
    private List<Nazione> partite_non_forzate = new ArrayList<>();

    /**
     * Takes the first match of the first championship of the first nation in partite_forzate. Null
     * checks cover missing lists, and any exception, such as the IndexOutOfBoundsException from an
     * empty list, is swallowed. As a result the method returns null whenever that path is
     * incomplete.
     */
    public DettaglioPartita getPartita() {
        DettaglioPartita partita = null;
        try {
            if (partite_forzate != null && partite_forzate.get(0).campionato != null && partite_forzate.get(0).campionato.get(0).partita != null)
                partita = partite_forzate.get(0).campionato.get(0).partita.get(0);
        } catch (Exception e) {
        }

        return partita;
    }


    /**
     * One nation entry; its championships are inline child elements.
     */
    @Root(strict = false)
    public static class Nazione implements Serializable {

        private static final long serialVersionUID = 1L;

        @Nullable
        @ElementList(required = false, inline = true)
        public List<Campionato> campionato = new ArrayList<Campionato>();
    }


    @Root(strict = false)
    public static class Campionato implements Serializable {

        private static final long serialVersionUID = 1L;

        @Nullable
        @ElementList(required = false, inline = true)
        public List<DettaglioPartita> partita;
    }
}
