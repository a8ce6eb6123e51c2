/*
 * Simple XML mapping of one standings row from a classifica element: championship, points, group
 * and team id, all optional strings. Unknown child elements are ignored because strict is false.
 */
package it.milato.repubblica.it.android.models.sport;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "classifica", strict = false)
public class Classifica implements Serializable {

    private static final long serialVersionUID = 1L;

    @Element(name = "cmp", required = false)
    @Nullable
    public String campionato;

    @Element(required = false)
    @Nullable
    public String punti;

    @Element(required = false)
    @Nullable
    public String girone;

    @Element(name = "sqd", required = false)
    @Nullable
    public String squadraId;
}
