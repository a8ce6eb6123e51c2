/*
 * Root of an RSS document that is also an ORMLite table row, so a parsed feed can be stored whole.
 */
package it.milato.repubblica.it.android.models.rss;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@DatabaseTable
@Root(name = "rss", strict = false)
public class Rss {

    @DatabaseField(generatedId = true) @NotNull public Integer pk;
    /**
     * Stored as one serialized blob, which relies on Channel and Item being Serializable.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE) @Element(name = "channel", required = false) @Nullable public Channel channel;

}
