/*
 * Simple XML model for a bloooog element that tolerates unknown content; every field is optional
 * and stays null when absent.
 */
package it.milato.repubblica.it.android.models;

import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "bloooog", strict = false)
public class Bloooog {
    @Element(data = true, required = false)
    @Nullable
    public String author;
    @Element(data = true, required = false)
    @Nullable
    @Path("article[1]")
    public String image;
    @Element(data = true, required = false)
    @Nullable
    @Path("article[1]")
    public String title;
}
