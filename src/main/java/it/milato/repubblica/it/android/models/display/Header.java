/*
 * Describes the header drawn above a group of articles: two colors, a title, a subtitle, a unique
 * key and where tapping it leads. The constructor is private, so headers come only from DEFAULT
 * and the static createHeader overloads. Each overload fills the fields from a different source: a
 * Service, a BoxColonnaDx, a plain title with or without a color, a Service combined with an index
 * quote, a tag, or keywords. Headers not tied to a service use the key "#def#" and
 * DestinationType.none, and all fields are final.
 */
package it.milato.repubblica.it.android.models.display;

import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.models.Indice;
import it.milato.repubblica.it.android.models.config.BoxColonnaDx;
import it.milato.repubblica.it.android.models.config.DestinationType;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.detail.Tag;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Model used to differentiates headers
 */

public class Header implements Serializable {
    // <editor-fold desc="fields">
    private static final long serialVersionUID = 0x1L;
    @NotNull public final String primaryColor;
    @NotNull public final String secondaryColor;
    @NotNull public final String title;
    @NotNull public final String subTitle;
    @NotNull public final String uniqueKey;
    @NotNull public final DestinationType destinationType;
    // </editor-fold>

    // <editor-fold desc="statics">
    public static final String DEFAULT_PRIMARY = "#303439";
    public static final String DEFAULT_SECONDARY = "#181A1C";
    public static final String DEFAULT_TITLE = "Header";
    public static final String DEFAULT_SUBTITLE = "";
    /**
     * Shared fallback used by ArticleBuilder and Article.getEmptyArticle.
     */
    public static final Header DEFAULT = new Header(  DEFAULT_PRIMARY
                                                    , DEFAULT_SECONDARY
                                                    , DEFAULT_TITLE
                                                    , DEFAULT_SUBTITLE
                                                    ,"#def#"
                                                    , DestinationType.none);
    // </editor-fold>

    // <editor-fold desc="constructor">
    private Header(   @NotNull final String primaryColor
                    , @NotNull final String secondaryColor
                    , @NotNull final String title
                    , @NotNull final String subTitle
                    , @NotNull final String uniqueKey
                    , @NotNull final DestinationType destinationType) {
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.title = title;
        this.subTitle = subTitle;
        this.uniqueKey = uniqueKey;
        this.destinationType = destinationType;
    }
    // </editor-fold>

    // <editor-fold desc="static">
    /**
     * Building a Header from a Service
     */
    static public Header createHeader(@NotNull final Service s) {
        // The title comes from Functions.getVaschettaTitle rather than from a Service field; the
        // key and destination are copied from the service.
        return new Header(s.primaryColor
                        , s.secondaryColor
                        , Functions.getVaschettaTitle(s)
                        ,DEFAULT_SUBTITLE
                        , s.uniqueKey
                        , s.destinationType);
    }

    static public Header createHeader(@NotNull final BoxColonnaDx bcd) {
        // A null label becomes an empty title, and the colors are copied from the box as they are.
        String label = bcd.label != null ? bcd.label : "";
        return new Header(bcd.primaryColor
                        , bcd.secondaryColor
                        , label
                        , DEFAULT_SUBTITLE
                        , "#def#"
                        , DestinationType.none);
    }

    /**
     * The given color becomes the primary color, and the secondary color stays at the default.
     */
    static public Header createHeader(@NotNull final String title, @NotNull final String color) {
        return new Header(color
                        , DEFAULT_SECONDARY
                        , title
                        , DEFAULT_SUBTITLE
                        , "#def#"
                        , DestinationType.none);
    }

    static public Header createHeader(@NotNull final String title) {
        return new Header(   DEFAULT_PRIMARY
                            ,DEFAULT_SECONDARY
                            , title
                            , DEFAULT_SUBTITLE
                            , "#def#"
                            , DestinationType.none);
    }

    static public Header createHeader(@NotNull final Service s, @NotNull final Indice indice) {
        // Title is the section plus the last value, and subtitle is the change with a percent
        // sign; for example, section "Borsa", ultimo "100" and variazione "-1.5" give "Borsa: 100"
        // and "-1.5%". A null ultimo leaves just "Borsa: ", and a null variazione leaves the
        // subtitle empty.
        final String title = s.section+": " + (indice.ultimo != null ? indice.ultimo : "");
        final String subtitle = indice.variazione != null ? indice.variazione+"%" : "";
        String secondaryColor = s.secondaryColor;
        // Only segno values "d" and "a", after trimming spaces, replace the service's secondary
        // color with #cc0000 or #00cc00; any other value, or null, keeps the color unchanged.
        if (indice.segno != null) {
            if (indice.segno.trim().equals("d")) {
                secondaryColor = "#cc0000";
            } else if (indice.segno.trim().equals("a")) {
                secondaryColor = "#00cc00";
            }
        }
        return new Header(  s.primaryColor
                            , secondaryColor
                            , title
                            , subtitle
                            , s.uniqueKey
                            , s.destinationType);
    }

    /**
     * The key comes from the service, but the destination is always none, so this header does not
     * navigate even when the service does.
     */
    static public Header createHeader(@NotNull final Service s, @NotNull final Tag tag) {
        return new Header(  s.primaryColor
                            , s.secondaryColor
                            , tag.string
                            , DEFAULT_SUBTITLE
                            , s.uniqueKey
                            , DestinationType.none);
    }

    /**
     * Works the same as the Tag overload, with the raw keywords string as the title.
     */
    static public Header createHeaderFromKeywords(@NotNull final Service s, @NotNull final String keywords) {
        return new Header(s.primaryColor
                            , s.secondaryColor
                            , keywords
                            , DEFAULT_SUBTITLE
                            , s.uniqueKey
                            , DestinationType.none);
    }

    //</editor-fold>
}
