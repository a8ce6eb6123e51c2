/*
 * Maps one RSS item: the standard title, link, description and category, plus optional extension
 * elements for author data under the ge prefix and horoscope data under the kw-oroscopo prefix.
 * Every element is optional and unknown elements are ignored. The same class therefore reads plain
 * items, author items and horoscope items, and fields with no matching element stay null.
 */
package it.milato.repubblica.it.android.models.rss;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "item", strict = false)
public class Item implements Serializable {

    private static final long serialVersionUID = 1;

    @Element(name = "title", data = true, required = false) @Nullable public String title;
    @Element(name = "link", data = true, required = false) @Nullable public String link;
    @Element(name = "description", data = true, required = false) @Nullable public String description;
    @Element(name = "category", data = true, required = false) @Nullable public String category;

    // autore
    @Element(name = "author-name", required = false) @Namespace(prefix = "ge") @Nullable public String author;
    /**
     * Author elements are matched by name within the ge namespace prefix; blogAuthorImage and
     * blogContentUrl are kept as plain strings, not parsed URLs.
     */
    @Element(name = "author-thumb-image", required = false) @Namespace(prefix = "ge") @Nullable public String blogAuthorImage;
    @Element(name = "source-url", required = false) @Namespace(prefix = "ge") @Nullable public String blogContentUrl;

    // oroscopo
    @Element(name = "elemento", required = false) @Namespace(prefix = "kw-oroscopo") @Nullable public String elemento;
    /**
     * Each horoscope field takes the raw text of its kw-oroscopo prefixed element.
     */
    @Element(name = "colore", required = false) @Namespace(prefix = "kw-oroscopo") @Nullable public String colore;
    @Element(name = "qualita", required = false) @Namespace(prefix = "kw-oroscopo") @Nullable public String qualita;
    @Element(name = "pianeta", required = false) @Namespace(prefix = "kw-oroscopo") @Nullable public String pianeta;
    @Element(name = "pietra", required = false) @Namespace(prefix = "kw-oroscopo") @Nullable public String pietra;
    @Element(name = "periodo", required = false) @Namespace(prefix = "kw-oroscopo") @Nullable public String periodo;

}
