/*
 * Simple XML model of one indice element: an optional ID attribute plus three optional child
 * elements, each kept as raw text and null when absent.
 */
package it.milato.repubblica.it.android.models;

import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "indice", strict = false)
public class Indice {
    @Attribute(name = "ID", required = false)
    @Nullable
    public String id;
    @Element(required = false)
    @Nullable
    public String segno;
    @Element(required = false)
    @Nullable
    public String ultimo;
    @Element(required = false)
    @Nullable
    public String variazione;
}
