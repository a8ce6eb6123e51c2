/*
 * Constants that give, for each kind of activity, a maximum count of shown items and a set of
 * Homepage values marked as overflow.
 */
package it.milato.repubblica.it.android.utilities;

import it.milato.repubblica.it.android.models.display.Homepage;

import java.util.EnumSet;
import java.util.Set;

public class Overflows {
    public static final int MAX_SHOWN_ITEMS_FOR_FIRST_LEVEL_ACTIVITY = 6;

    public static final int MAX_SHOWN_ITEMS_FOR_BASE_DRAWER_ACTIVITY = 3;

    public static final int MAX_SHOWN_ITEMS_FOR_FALLBACK_ACTIVITY = 4;

    public static final int MAX_SHOWN_ITEMS_FOR_VASCHETTA_RULLO_ACTIVITY = 4;

    public static final int MAX_SHOWN_ITEMS_FOR_VASCHETTA_SPORT_ACTIVITY = 4;

    /**
     * Integer.MAX_VALUE makes this cap effectively unlimited for the list activity.
     */
    public static final int MAX_SHOWN_ITEMS_FOR_REPUBBLICA_LIST_ACTIVITY = Integer.MAX_VALUE;


    /**
     * EnumSet instances can be modified, so callers must treat these shared sets as read-only or
     * every user sees the change.
     */
    public static final Set<Homepage> OVERFLOW_FOR_FIRST_LEVEL_ACTIVITY =
            EnumSet.of(Homepage.Rullo_e_riaperture,Homepage.Fallback);

    public static final Set<Homepage> OVERFLOW_FOR_BASE_DRAWER_ACTIVITY =
            EnumSet.of(Homepage.Rullo_e_riaperture,Homepage.Fallback);

    public static final Set<Homepage> OVERFLOW_FOR_VASCHETTA_ACTIVITY =
            EnumSet.of(Homepage.Rullo_e_riaperture,
                    Homepage.Spalla,
                    Homepage.Sottospalla,
                    Homepage.Padellone,
                    Homepage.Fallback);

    /**
     * An empty set, for activities where no Homepage value counts as overflow.
     */
    public static final Set<Homepage> OVERFLOW_NEVER = EnumSet.noneOf(Homepage.class);

    public static final Set<Homepage> OVERFLOW_FOR_FALLBACK_VASCHETTA_ACTIVITY =
            EnumSet.of(Homepage.Fallback);



    public static final Set<Homepage> OVERFLOW_FOR_VASCHETTA_SPORT_ACTIVITY =
            EnumSet.of(Homepage.Rullo_e_riaperture,
                    Homepage.Fallback);

}
