/*
 * Maps an RSS channel element: its title, its link and its inline item elements, with unknown
 * content ignored.
 */
package it.milato.repubblica.it.android.models.rss;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "channel", strict = false)
public class Channel implements Serializable {

    private static final long serialVersionUID = 1;

    @Element(name = "title", data = true, required = false) @Nullable public String title;
    @Element(name = "link", data = true, required = false) @Nullable public String link;
    @ElementList(inline = true, required = false) @Nullable private ArrayList<Item> items;

    /**
     * Returns a read-only view of the parsed items, or an empty list when none were present.
     * Callers that try to add or remove items get UnsupportedOperationException.
     */
    @NotNull
    public Collection<Item> getItems() {
        return items != null ? Collections.<Item>unmodifiableList(items) : Collections.<Item>emptyList();
    }
}
