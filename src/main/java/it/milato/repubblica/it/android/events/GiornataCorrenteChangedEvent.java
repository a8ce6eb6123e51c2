/*
 * Carries the String giornata, fixed at construction in a final field marked non-null.
 */
package it.milato.repubblica.it.android.events;

import org.jetbrains.annotations.NotNull;

public class GiornataCorrenteChangedEvent {

    @NotNull public final String giornata;

    public GiornataCorrenteChangedEvent(@NotNull String giornata) {
        this.giornata = giornata;
    }
}
