package it.milato.repubblica.it.android.models.display;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Wrapper for articles map. Used by articles sql dao
 */
@DatabaseTable
public class ArticleMap implements Serializable
{
    // <editor-fold desc="fields">
    private static final long serialVersionUID = 1L;
    /**
     * Filled in by ORMLite on insert. It stays null until the row is saved, despite the NotNull
     * annotation.
     */
    @DatabaseField(generatedId = true)
    public @NotNull
    Integer pk;
    /**
     * The whole map is stored as one serialized blob, so every Article and its nested fields must
     * stay Serializable.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public final EnumMap<Homepage, List<Article>> map = new EnumMap<>(Homepage.class);
    // </editor-fold>

    // <editor-fold desc="constructors">
    public ArticleMap() {
        //nop, ormlite needs this
    }

    /**
     * Copies the entries. Later changes to the input map do not show here.
     */
    public ArticleMap(final Map<Homepage, List<Article>> in) {
        this.map.putAll(in);
    }
    // </editor-fold>
}
