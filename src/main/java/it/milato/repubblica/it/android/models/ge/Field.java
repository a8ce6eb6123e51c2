/*
 * Holds a name, type and text triple read from an XML element whose attributes and text are all
 * optional.
 */
package it.milato.repubblica.it.android.models.ge;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;
import org.simpleframework.xml.core.Commit;

public class Field implements Serializable
{
    private static final long serialVersionUID = 1L;

    @Attribute(required = false)
    @NotNull
    public String name;
    @Attribute(required = false)
    @NotNull
    public String type;
    @Text(required = false)
    @NotNull
    public String text;

    /**
     * Simple XML calls this after deserializing, replacing a missing attribute or text with an
     * empty string. A Field created with new does not pass through it and starts with null fields.
     */
    @Commit
    private void assignNullFields()
    {
        if (name == null) name = "";
        if (type == null) type = "";
        if (text == null) text = "";
    }
}
