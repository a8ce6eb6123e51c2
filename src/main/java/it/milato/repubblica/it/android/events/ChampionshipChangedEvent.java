/*
 * Carries the Championship passed at construction in a final field, so the value cannot be
 * replaced once the object exists.
 */
package it.milato.repubblica.it.android.events;

import it.milato.repubblica.it.android.models.sport.Championship;

import org.jetbrains.annotations.NotNull;

/**
 * Event sent when the championship is changed
 */
public class ChampionshipChangedEvent {
    @NotNull
    public final Championship championship;

    public ChampionshipChangedEvent(@NotNull Championship championship) {
        this.championship = championship;
    }
}
