/*
 * Wraps an asset's thumbnails element. Each inline child named thumbnail, after Thumbnail's root
 * name, becomes one list entry in document order.
 */
package it.milato.repubblica.it.android.models.fastsearch;

import java.io.Serializable;
import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="thumbnails")
public class Thumbnails implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    @ElementList(inline=true)
    @Nullable
    public ArrayList<Thumbnail> thumbnailList;
}
