/*
 * Describes one format element of a media item: its size, type, encoding and template attributes,
 * plus the element's text content.
 */
package it.milato.repubblica.it.android.models.fastsearch;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "format", strict = false)
public class MediaFormat implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Height and width are kept as raw strings, so callers must parse them if they need numbers.
     * Each one is null when its attribute is absent.
     */
    @Attribute(required = false)
    @Nullable
    public String height;
    @Attribute(required = false)
    @Nullable
    public String width;
    @Attribute(required = false)
    @Nullable
    public String type;
    @Attribute(required = false)
    @Nullable
    public String encoding;
    
    @Attribute(required = false)
    @Nullable
    public String template;
    
    @Text(required = false)
    @Nullable
    public String text;
}
