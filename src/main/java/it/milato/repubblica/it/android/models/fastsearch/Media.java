/*
 * Holds one media item of a Medium list: its id, type, provider and position attributes, plus an
 * optional group of available formats. Unknown XML content is ignored.
 */
package it.milato.repubblica.it.android.models.fastsearch;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementUnion;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Media implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    @Attribute(required = false)
    @NotNull
    public Integer id;
    
    /**
     * The formats group is read from either a medium-formats or a media-formats element, and
     * whichever is present fills this same field.
     */
    @ElementUnion({
            @Element(name = "medium-formats", type = MediaFormats.class, required = false),
            @Element(name = "media-formats", type = MediaFormats.class, required = false)
    })
    @Nullable
    public MediaFormats mediaFormats;
    
    @Attribute(required = false)
    @Nullable
    public String type;
    
    @Attribute(required = false)
    @Nullable
    public String provider;
    
    @Attribute(required = false)
    @Nullable
    public Integer position;
}
