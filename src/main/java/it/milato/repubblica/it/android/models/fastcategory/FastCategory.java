/*
 * A category entry that Simple XML fills from the attributes of a category element. Every
 * attribute is optional, and non-strict parsing ignores attributes that are not mapped here.
 */
package it.milato.repubblica.it.android.models.fastcategory;

import java.io.Serializable;
import java.util.Comparator;

import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "category", strict = false)
public class FastCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * id and order are primitive ints despite the annotation, so an absent attribute leaves them
     * at 0 and they can never be null.
     */
    @Attribute(name = "id", required = false)
    @Nullable public int id;

    @Attribute(name = "name", required = false)
    @Nullable public String name;

    @Attribute(name = "description", required = false)
    @Nullable public String description;

    @Attribute(name = "title", required = false)
    @Nullable public String title;

    @Attribute(name = "ws-url", required = false)
    @Nullable public String wsUrl;

    /**
     * Field used to provide the categories order
     */
    @Attribute(name = "order", required = false)
    @Nullable public int order;

    /**
     * Applies sort by {@link #order} then {@link #id}
     */
    public static class FastCategoryComparer implements Comparator<FastCategory> {

        @Override
        public int compare(FastCategory lhs, FastCategory rhs) {
            // Order 1 against order 2 gives -1. Equal orders fall back to id, so ids 5 and 3 give
            // 1, and equal order and id give 0.
            return (lhs.order <= rhs.order) ? (lhs.order < rhs.order ? -1 :
                    (lhs.id <= rhs.id) ? (lhs.id < rhs.id ? -1 : 0) : 1) : 1;
        }

    }

}
