/*
 * Simple XML model of a category element whose attributes mostly sit in the ge-prefixed namespace.
 * After parsing, the raw layout attribute is turned into a Layout value.
 */
package it.milato.repubblica.it.android.models.atom;

import it.milato.repubblica.it.android.models.ge.Layout;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Commit;

@Root(strict = false)
public class Category implements Serializable {
    private static final long serialVersionUID = 1;
    @Attribute(required = false)
    @Namespace(prefix = "ge", reference = "http://www.gruppoespresso.it/Atom")
    @Nullable
    public Integer block;
    /**
     * Not mapped from XML; only buildContentType sets it, from layoutString.
     */
    @NotNull
    public Layout layout;
    @Attribute(name = "layout", required = false)
    @Namespace(prefix = "ge", reference = "http://www.gruppoespresso.it/Atom")
    @Nullable
    private String layoutString;
    @Attribute(required = false)
    @Namespace(prefix = "ge", reference = "http://www.gruppoespresso.it/Atom")
    @Nullable
    public Integer sequence;
    /**
     * term is the only attribute bound to the Atom namespace rather than the ge one.
     */
    @Attribute(required = false)
    @Namespace(reference = "http://www.w3.org/2005/Atom")
    @Nullable
    public String term;
    @Attribute(required = false)
    @Namespace(prefix = "ge", reference = "http://www.gruppoespresso.it/Atom")
    @Nullable
    public String zone;

    @Commit
    private void buildContentType() {
        this.layout = Layout.fromString(this.layoutString);
    }
}
