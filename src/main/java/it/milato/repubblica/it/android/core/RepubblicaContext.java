package it.milato.repubblica.it.android.core;

import it.milato.repubblica.it.android.activities.RepubblicaBaseActivity;
import it.milato.repubblica.it.android.models.config.Container;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the parsers need to know about the list they build: where it is shown, the configuration,
 * and the feed zones to leave out.
 */
public class RepubblicaContext {

    /**
     * Where the parsed articles are shown; passed to HomeFragment as a Serializable argument.
     */
    public enum Where {
        /** The home page: large lead, related articles without limit. */
        HOME,
        /** Any other section page: related articles limited. */
        VASCHETTA,
        /** The local edition box inside the home page: no related articles. */
        EDIZIONI_LOCALI_IN_HOME
    }

    @NotNull
    public final Where where;

    /**
     * Never null: Container.EMPTY stands in until the configuration is loaded.
     */
    @NotNull
    public final Container container;

    /**
     * Zones skipped when the home feed is parsed.
     */
    @NotNull
    public final Collection<String> homeFilter;

    /**
     * Zones skipped when the sport feed is parsed.
     */
    @NotNull
    public final Collection<String> sportFilter;

    private RepubblicaContext(@NotNull Where where, @Nullable Container container) {
        this.where = where;
        this.container = container != null ? container : Container.EMPTY;
        this.homeFilter = Collections.emptySet();
        this.sportFilter = Collections.emptySet();
    }

    /**
     * The context of a screen: HOME for the home page, VASCHETTA for every other section.
     */
    @NotNull
    public static RepubblicaContext fromActivity(@NotNull RepubblicaBaseActivity activity, @Nullable Container container) {
        return new RepubblicaContext(activity.isHomePage() ? Where.HOME : Where.VASCHETTA, container);
    }

    /**
     * The context of the local edition box of the home page.
     */
    @NotNull
    public static RepubblicaContext buildEdizioniLocali(@Nullable Container container) {
        return new RepubblicaContext(Where.EDIZIONI_LOCALI_IN_HOME, container);
    }
}
