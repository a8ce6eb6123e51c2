/*
 * Maps the root response element of a search to an ORMLite table row. The row holds a generated
 * key plus the list of asset elements, stored as a single serialized column.
 */
package it.milato.repubblica.it.android.models.fastsearch;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@DatabaseTable
@Root(name = "response", strict = false)
public class Response
{
    @DatabaseField(generatedId = true)
    @NotNull
    public Integer pk;

    @ElementList(name = "asset", inline = true, required = false)
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @Nullable
    private ArrayList<Asset> assetList;

    /**
     * Restituisce la lista degli asset
     *
     * @return la lista
     */
    @NotNull
    public List<Asset> getAssetList()
    {
        // Returns a copy, so callers cannot change the stored list. When no assets were parsed it
        // returns an immutable empty list instead, and adding to that list throws.
        if (assetList != null)
            return new ArrayList<>(assetList);
        else
            return Collections.emptyList();
    }
}
