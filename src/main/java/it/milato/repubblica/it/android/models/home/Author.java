/*
 * Binds an Atom author element via Simple XML with the name defaulting to empty, and parseName
 * returns that name passed through Functions.stripHtmlAndNewLine.
 */
package it.milato.repubblica.it.android.models.home;

import it.milato.repubblica.it.android.core.Functions;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "author")
public class Author implements Serializable {

    @Element
    @NotNull
    String name = "";

    private static final long serialVersionUID = 1L;


    public String parseName() {
        return Functions.stripHtmlAndNewLine(name);
    }
}
