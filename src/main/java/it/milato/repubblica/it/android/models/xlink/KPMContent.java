/*
 * Simple XML mapping of one KPMContent element: optional id and fromdate attributes plus title,
 * text and abstract elements, with unknown content ignored because strict is false. After parsing,
 * the @Commit hook converts the fromdate string into date, which XLinkResponse sorts on.
 */
package it.milato.repubblica.it.android.models.xlink;

import it.zenvolio.library.core.SynDateUtilities;

import java.io.Serializable;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Commit;

@Root(name = "KPMContent", strict = false)
public class KPMContent implements Serializable {

    private static final long serialVersionUID = 1L;
    @Attribute(required = false)
    @Nullable
    public String id;
    @Attribute(required = false)
    @Nullable
    private String fromdate;
    @Element(required = false)
    @Nullable
    public String title;

    @Element(required = false)
    @Nullable
    public String text;

    @Element(name = "abstract", required = false)
    @Nullable
    public String contentAbstract;

    @NotNull
    public Date date;

    @Commit
    private void postProcessing() {
        // The pattern expects seconds precision, a literal T separator and no time zone part.
        date = SynDateUtilities.convertStringToDate(fromdate, "yyyy-MM-dd'T'HH:mm:ss");
    }
}
