/*
 * Describes one thumbnail image of an asset: the element text plus its type, width and height
 * attributes, each kept as a nullable string. Unknown attributes are ignored.
 */
package it.milato.repubblica.it.android.models.fastsearch;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name="thumbnail", strict=false)
public class Thumbnail implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    @Text(required=false)
    @Nullable
    public String text;
    
    @Attribute(required=false)
    @Nullable
    public String type;
    
    @Attribute(required=false)
    @Nullable
    public String width;
    
    @Attribute(required=false)
    @Nullable
    public String height;
}
