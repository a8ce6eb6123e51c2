/*
 * Maps one provincia element's attributes; each is optional and stays null when missing.
 */
package it.milato.repubblica.it.android.models.meteo;

import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "provincia", strict = false)
public class Provincia {

    /**
     * comune, istat and nome are private with no accessor in this class, so only regione and sigla
     * are readable from outside.
     */
    @Attribute(name = "comune", required = false) @Nullable private String comune;
    @Attribute(name = "istat", required = false) @Nullable private String istat;
    @Attribute(name = "nome", required = false) @Nullable private String nome;
    @Attribute(name = "regione", required = false) @Nullable public String regione;
    @Attribute(name = "sigla", required = false) @Nullable public String sigla;
}
