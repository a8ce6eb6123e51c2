package it.milato.repubblica.it.android.models.home;

import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.models.atom.Category;
import it.milato.repubblica.it.android.models.ge.Field;
import it.milato.repubblica.it.android.models.ge.Name;
import it.milato.repubblica.it.android.models.ge.Type;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Commit;

@Root(name = "entry", strict = false)
public class Entry implements Serializable {

    @Element(required = false)
    @Nullable
    private String id;

    @Element(required = false)
    @Namespace(reference = "http://www.gruppoespresso.it/Atom", prefix = "ge")
    @Nullable
    private String kpm3id;

    @Element(name = "type", required = false)
    @Namespace(reference = "http://www.gruppoespresso.it/Atom", prefix = "ge")
    @Nullable
    private String typeString;

    @NotNull
    public Type type;

    @Element(required = false)
    @Nullable
    public Title title;

    @Element(required = false)
    @Nullable
    public Author author;

    @ElementList(entry = "field", required = false)
    @Namespace(reference = "http://www.w3.org/2005/Atom", prefix = "ge")
    @Nullable
    private ArrayList<Field> fields;

    @ElementList(inline = true)
    @Nullable
    private ArrayList<Link> links;

    @ElementList(inline = true, required = false)
    @Namespace(reference = "http://www.w3.org/2005/Atom", prefix = "atom")
    @Nullable
    private ArrayList<Category> categories;

    private static final long serialVersionUID = 1L;

    //region accessors

    @Commit
    private void assignEnums() {
        // Runs after Simple XML fills the fields; a missing ge:type still yields a Type from
        // fromString, which receives null here.
        type = Type.fromString(this.typeString);
    }

    @NotNull
    public String getId() {

        String myId = "";

        // The Atom id takes precedence over ge:kpm3id; when both are absent the result is an empty
        // string, never null.
        if (this.id != null)
            myId = Functions.parseEntryId(this.id).trim();
        else if (this.kpm3id != null)
            myId = this.kpm3id.trim();

        return myId;
    }

    /**
     * Get list of links, if any, otherwise null
     *
     * @return list of links or null
     */

    public @Nullable Collection<Link> getLinks() {
        // Unlike the other accessors this returns null rather than an empty collection when no
        // links were parsed.
        if (links != null) {
            return Collections.unmodifiableCollection(links);
        } else {
            return null;
        }
    }

    /**
     * Get the first category if exists, otherwise null
     *
     * @return category or null
     */
    public @Nullable Category getCategory() {
        Category category = null;

        if (categories != null) {
            // Get first category
            ArrayList<Category> cats = new ArrayList<>(categories);
            if (cats.size() > 0) {
                category = cats.get(0);
            }
        }


        return category;
    }

    /**
     * Get map of field keyed by Name
     *
     * @return map of field keyed by name
     */

    public @NotNull Map<Name, String> getFieldTextByName() {
        Map<Name, String> out;
        if (fields != null) {
            Map<Name, String> map = new HashMap<>();
            for (Field field : fields) {
                // Names that map to the same Name value overwrite each other, so the last field
                // with that name wins.
                map.put(Name.fromString(field.name), field.text);
            }
            out = Collections.unmodifiableMap(map);
        } else {
            out = Collections.emptyMap();
        }
        return out;
    }
    //endregion

    public static class ZoneBlockSeqComparer implements Comparator<Entry> {

        private final List<String> zones;

        public ZoneBlockSeqComparer(List<String> zs) {
            zones = zs;
        }

        /**
         * If atom category is null, objects are equal so zone, block and sequence will marked as
         * equal. This should only apply to dedicated zones / providers where those informations
         * make no sense.
         * This method determines the order of articles by zone name, blocks order and sequence
         * order. When articles belongs to the same zone, block and sequence the order is equal
         *
         * @param lhs
         * @param rhs
         * @return
         */
        @Override
        public int compare(Entry lhs, Entry rhs) {

            // Entries without a category compare equal to each other and sort after categorised
            // entries.
            if (lhs.getCategory() == null || rhs.getCategory() == null) {
                if (lhs.getCategory() == null && rhs.getCategory() == null) {
                    return 0;
                }
                return lhs.getCategory() == null ? 1 : -1;
            }

            if (lhs.getCategory().zone != null && rhs.getCategory().zone != null) {

                // A zone missing from the list gets index -1 and therefore sorts before every
                // listed zone.
                int lindex = zones.indexOf(lhs.getCategory().zone);
                int rindex = zones.indexOf(rhs.getCategory().zone);

                if (lindex > rindex) {
                    return 1;
                } else if (lindex < rindex) {
                    return -1;
                }

                // Zones equals
                if (lhs.getCategory().block != null && rhs.getCategory().block != null) {
                    int lblock = lhs.getCategory().block;
                    int rblock = rhs.getCategory().block;
                    if (lblock > rblock) {
                        return 1;
                    } else if (lblock < rblock) {
                        return -1;
                    }

                    // blocsk equals
                    if (lhs.getCategory().sequence != null && rhs.getCategory().sequence != null) {

                        int lseq = lhs.getCategory().sequence;
                        int rseq = rhs.getCategory().sequence;
                        if (lseq > rseq) {
                            return 1;
                        } else if (lseq < rseq) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }

                }

                // Reached when zones match but block or sequence is missing on either side; such
                // entries are treated as equal.
                return 0;
            }

            // Only reached when at least one zone is null: a missing zone sorts after a present
            // one. Entries with both zones null compare as equal.
            if (lhs.getCategory().zone == null) {
                return rhs.getCategory().zone == null ? 0 : 1;
            } else if (rhs.getCategory().zone == null) {
                return -1;
            } else if (lhs.getCategory().block == null) {
                return 1;
            } else if (rhs.getCategory().block == null) {
                return -1;
            } else if (lhs.getCategory().sequence == null) {
                return 1;
            } else if (rhs.getCategory().sequence == null) {
                return -1;
            }


            return 0;
        }

    }

}
