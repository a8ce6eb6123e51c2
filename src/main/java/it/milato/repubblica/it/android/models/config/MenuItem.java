/*
 * Menu entry that serves both as a Gson model and as an OrmLite table row; its item list is stored
 * as one serialized column.
 */
package it.milato.repubblica.it.android.models.config;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DatabaseTable
public class MenuItem implements Serializable {
    private static final long serialVersionUID = 1;
    /**
     * The primary key comes from the input's itemId and is not generated, so itemId must be unique
     * among stored items.
     */
    @SerializedName("itemId")
    @DatabaseField(id = true)
    public Integer id;
    @SerializedName("items")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @Nullable
    public ArrayList<String> items;
    @SerializedName("name")
    @DatabaseField
    @NotNull
    public String name;
}
