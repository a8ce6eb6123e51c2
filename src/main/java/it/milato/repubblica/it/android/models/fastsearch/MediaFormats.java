/*
 * Wraps the format list of one media item. Each inline child named format, after MediaFormat's
 * root name, becomes one entry in document order.
 */
package it.milato.repubblica.it.android.models.fastsearch;

import java.io.Serializable;
import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class MediaFormats implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    @ElementList(inline = true)
    @Nullable
    public ArrayList<MediaFormat> mediaFormat;
}
