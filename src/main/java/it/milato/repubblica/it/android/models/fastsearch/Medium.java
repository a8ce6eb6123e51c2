/*
 * Groups the media items of an asset into one list.
 */
package it.milato.repubblica.it.android.models.fastsearch;

import java.io.Serializable;
import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Root;

@Root
public class Medium implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Children named medium and children named media are both read as Media into the same inline
     * list, so either spelling, or a mix of the two, is accepted.
     */
    @ElementListUnion({
            @ElementList(entry = "medium", type = Media.class, inline = true, required = false),
            @ElementList(entry = "media", type = Media.class, inline = true, required = false)
    })
    @Nullable
    public ArrayList<Media> medias;
}
