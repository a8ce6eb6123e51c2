/*
 * Carries a Calendar in a final field; the reference is fixed, but the Calendar itself stays
 * mutable.
 */
package it.milato.repubblica.it.android.events;

import java.util.Calendar;

import org.jetbrains.annotations.NotNull;

public class DateChosenEvent {
    @NotNull public final Calendar calendar;

    public DateChosenEvent(@NotNull final Calendar c) {
        this.calendar = c;
    }
}
