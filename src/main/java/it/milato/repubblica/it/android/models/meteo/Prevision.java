/*
 * Maps one prevision element, taking its forTime and dataFile attributes as strings; either stays
 * null when absent.
 */
package it.milato.repubblica.it.android.models.meteo;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "prevision", strict = false)
public class Prevision implements Serializable {

    private static final long serialVersionUID = 1;
    @Attribute(name = "forTime", required = false) public String forTime;
    @Attribute(name = "dataFile", required = false) public String dataFile;
}
