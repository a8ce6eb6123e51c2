/*
 * Serializable search tag pairing text with a category from a fixed enum.
 */
package it.milato.repubblica.it.android.models.detail;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class Tag implements Serializable {
    private static final long serialVersionUID = 1;

    public enum TagCategory {
        none, search, protagonist
    }

    @NotNull
    public String string;

    @NotNull
    public TagCategory category;

    public Tag(@NotNull String string, @NotNull TagCategory category) {
        this.string = string;
        this.category = category;
    }

    /**
     * Only the text is compared, so two tags with the same string but different categories are
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Tag tag = (Tag) o;

        return string.equals(tag.string);

    }

    /**
     * Hashes the text alone, matching equals.
     */
    @Override
    public int hashCode() {
        return string.hashCode();
    }
}
