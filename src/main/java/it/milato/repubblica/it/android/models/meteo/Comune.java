/*
 * Maps one comune XML element; unknown content is ignored, and a missing prv or n attribute leaves
 * its field null.
 */
package it.milato.repubblica.it.android.models.meteo;

import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "comune", strict = false)
public class Comune {
    @Attribute(name = "prv", required = false) @Nullable public String prv;
    @Attribute(name = "n", required = false) @Nullable public String n;
}
