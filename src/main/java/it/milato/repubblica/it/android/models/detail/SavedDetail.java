/*
 * ORMLite table row for a stored detail, keyed by a generated id, unique by url, holding image
 * bytes and the whole Detail in serialized form.
 */
package it.milato.repubblica.it.android.models.detail;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class SavedDetail implements Serializable {

    private static final long serialVersionUID = -1;

    @DatabaseField(generatedId = true)
    public int id;

    /**
     * Unique, so a second row with the same url fails to insert.
     */
    @DatabaseField(unique = true)
    public String url;

    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    public byte[] imageBytes;

    /**
     * Stored through Java serialization, so Detail and every object it reaches must stay
     * Serializable.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public Detail detail;

    /**
     * Column name for queries by url; it matches the url field name.
     */
    public static String URL = "url";

    /**
     * Leaves id at 0 so ORMLite generates it on insert.
     */
    public static SavedDetail newInstance(byte[] imageBytes, Detail detail, String url){
        SavedDetail d = new SavedDetail();
        d.imageBytes = imageBytes;
        d.detail = detail;
        d.url = url;
        return d;
    }
}
