/*
 * Models an Atom feed that Simple XML parses and ORMLite persists as one table row. The link,
 * entries, updated dates and title are stored as Java-serialized columns, so every type reachable
 * from them must stay Serializable. getEntries hands out a read-only view of the parsed entries in
 * document order.
 */
package it.milato.repubblica.it.android.models.home;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "feed", strict = false)
@DatabaseTable
public class Feed {

    @Element(required = false)
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @Nullable
    public Link link;

    /**
     * Unique feed identifier; it carries no XML binding, so the caller assigns it before saving.
     */
    @DatabaseField(unique = true)
    @NotNull
    public Integer id;

    /**
     * Row key assigned by ORMLite on insert.
     */
    @DatabaseField(generatedId = true)
    @NotNull
    public Integer pk;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @ElementList(inline = true, required = false)
    @Nullable
    private ArrayList<Entry> entries;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @ElementList(entry = "updated", inline = true, required = false)
    @Nullable
    public ArrayList<String> updatedDate;

    @Element(required = false)
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @Nullable
    public Title title;

    /**
     * Return collection of home entries in the given feed while preserving order.
     *
     * @return collection of home entries
     */
    public @NotNull Collection<Entry> getEntries() {
        Collection<Entry> out;
        if (entries != null) {
            out = Collections.unmodifiableCollection(entries);
        } else {
            // A feed with no entry elements yields an empty immutable list rather than null.
            out = Collections.emptyList();
        }
        return out;
    }

}
