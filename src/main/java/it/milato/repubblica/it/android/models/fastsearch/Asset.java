/*
 * Describes one search-result asset read from XML by Simple XML. Its publication date and id come
 * from attributes, and its title, abstract and url come from child elements. It also holds nested
 * media and thumbnail groups. Unknown content is ignored and any field may stay null. Instances
 * are Serializable so that a Response can keep its asset list in one serialized database column.
 */
package it.milato.repubblica.it.android.models.fastsearch;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementUnion;
import org.simpleframework.xml.Root;

@Root(name = "asset", strict = false)
public class Asset implements Serializable
{
    private static final long serialVersionUID = 1L;

    @Attribute(required = false)
    @Nullable
    public String pubDateIso;

    @Attribute(required = false)
    @Nullable
    public Integer id;

    @Element(required = false)
    @Nullable
    public String title;

    @Element(name = "abstract", required = false)
    @Nullable
    public String abstractText;

    @Element(required = false)
    @Nullable
    public String url;

    /**
     * Reads the media group from either a media or a medium element, and both are parsed as
     * Medium.
     */
    @ElementUnion({
        @Element(name = "media", type = Medium.class, required = false),
        @Element(name = "medium", type = Medium.class, required = false)
    })
    @Nullable
    public Medium medium;

    @Element(required = false)
    @Nullable
    public Thumbnails thumbnails;

    /**
     * Equality and hashCode both rest on id alone, so two assets with the same id match whatever
     * their other fields hold. Two assets with null ids are also equal, and both hash to 0.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass())) return false;

        Asset asset = (Asset) o;

        return !((id != null) ? !id.equals(asset.id) : (asset.id != null));

    }

    @Override
    public int hashCode()
    {
        return id != null ? id.hashCode() : 0;
    }

}
