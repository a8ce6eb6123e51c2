/*
 * Represents an Atom link element read by Simple XML, including attributes in the ge namespace.
 * After parsing, the commit hook turns the raw ctype and rel strings into ContentType and RelType
 * values, so those two fields are filled only once deserialization finishes. GePosComparator
 * orders links by their ge:pos attribute.
 */
package it.milato.repubblica.it.android.models.home;

import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.models.ge.ContentType;

import java.io.Serializable;
import java.util.Comparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;
import org.simpleframework.xml.core.Commit;

@Root(name = "link", strict = false)
public class Link implements Serializable {

    @Attribute(required = false)
    @Namespace(reference = "http://www.gruppoespresso.it/Atom", prefix = "ge")
    @Nullable
    public String block;

    @Attribute(required = false)
    @Namespace(reference = "http://www.gruppoespresso.it/Atom", prefix = "ge")
    @Nullable
    public String width;

    @Attribute(required = false)
    @Namespace(reference = "http://www.gruppoespresso.it/Atom", prefix = "ge")
    @Nullable
    public String height;

    @Attribute(required = false)
    @Namespace(reference = "http://www.gruppoespresso.it/Atom", prefix = "ge")
    @Nullable
    public Integer pos;

    // TODO remove complete xml parsing if this information is not necessary
    @Attribute(name = "ctype", required = false)
    @Namespace(reference = "http://www.gruppoespresso.it/Atom", prefix = "ge")
    @Nullable
    private String cTypeString;

    /**
     * Not bound from XML; set from cTypeString in assignEnums.
     */
    @NotNull
    public ContentType contentType;

    @Attribute(required = false)
    @Nullable
    public String type;

    @Attribute()
    @NotNull
    public String href;

    @Attribute(required = false)
    @NotNull
    public String length;

    @Attribute(required = false)
    @Namespace(reference = "http://www.gruppoespresso.it/Atom", prefix = "ge")
    @Nullable
    public String author;

    @Attribute(name = "rel", required = false)
    @Nullable
    private String relString;

    /**
     * Derived from relString in assignEnums; an absent or unmapped rel becomes RelType.unknown.
     */
    @NotNull
    public RelType relType;

    @Text(required = false)
    @NotNull
    public String text;


    //region accessors

    @Commit
    private void assignEnums() {
        // Simple XML calls this after all attributes and text are read, so both raw strings are
        // available here.
        this.contentType = ContentType.fromString(this.cTypeString);
        this.relType = RelType.fromString(this.relString);
    }

    //endregion

    public String parseBlock() {
        String parsedTitle = "";
        if (block != null) {
            // Only the block attribute goes through Functions.stripHtmlAndNewLine; a missing block
            // gives an empty string.
            parsedTitle = Functions.stripHtmlAndNewLine(block);
        }
        return parsedTitle;
    }

    public String parseAuthor() {
        String parsedTitle = "";
        if (author != null) {
            // Unlike parseBlock, the author is returned unprocessed; a missing author gives an
            // empty string.
            parsedTitle = this.author;
        }
        return parsedTitle;
    }

    private static final long serialVersionUID = 1L;

    /**
     * Orders links by ge:pos; links without a position come last.
     */
    public static class GePosComparator implements Comparator<Link> {

        @Override
        public int compare(Link lhs, Link rhs) {

            // A missing pos counts as Integer.MAX_VALUE, so a link with pos 3 sorts before one
            // without pos, and two links without pos compare equal.
            int r1 = Integer.MAX_VALUE;
            int r2 = Integer.MAX_VALUE;

            if (lhs.pos != null) {
                r1 = lhs.pos;
            }

            if (rhs.pos != null) {
                r2 = rhs.pos;
            }

            // Explicit comparison instead of subtraction avoids int overflow when one side is
            // Integer.MAX_VALUE.
            return (r1 < r2 ? -1 : (r1 == r2 ? 0 : 1));
        }
    }

}
