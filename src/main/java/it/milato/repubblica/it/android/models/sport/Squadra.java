/*
 * Team id and name from a squadra element. Both keep Element's default required setting, so a
 * missing one makes parsing fail.
 */
package it.milato.repubblica.it.android.models.sport;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "squadra", strict = false)
public class Squadra implements Serializable {

    private static final long serialVersionUID = 1L;

    @Element(name = "sqd")
    public String squadraId;

    @Element
    public String nome;
}
