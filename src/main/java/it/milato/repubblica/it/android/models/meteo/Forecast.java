/*
 * Maps one previsione element: the forDate attribute plus weather child elements, all kept as raw
 * strings with no number or date parsing.
 */
package it.milato.repubblica.it.android.models.meteo;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "previsione", strict = false)
public class Forecast implements Serializable {

    private static final long serialVersionUID = 1;

    @Attribute(name = "forDate", required = false) @Nullable public String forDate;
    /**
     * Each child is optional, so a missing element leaves its field null; data = true makes Simple
     * XML write these values as CDATA when serializing.
     */
    @Element(data = true, name = "icons", required = false) public String icons;
    @Element(data = true, name = "desc", required = false) public String desc;
    @Element(data = true, name = "temp", required = false) public String temp;
    @Element(data = true, name = "tperc", required = false) public String tperc;
    @Element(data = true, name = "windforce", required = false) public String windforce;
    @Element(data = true, name = "winddir", required = false) public String winddir;
    @Element(data = true, name = "pioggia", required = false) public String pioggia;
    @Element(data = true, name = "press", required = false) public String press;
    @Element(data = true, name = "umidity", required = false) public String umidity;
}
