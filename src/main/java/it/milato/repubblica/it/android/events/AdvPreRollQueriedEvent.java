/*
 * Wraps an optional AdvPreRoll in the mutable field instance. It is null when built with no
 * argument or with null, so check it first.
 */
package it.milato.repubblica.it.android.events;

import it.milato.repubblica.it.android.models.adv.AdvPreRoll;

import org.jetbrains.annotations.Nullable;

/**
 * Event published when the pre-roll ADV query returns
 */
public class AdvPreRollQueriedEvent {

    @Nullable
    public AdvPreRoll instance;

    public AdvPreRollQueriedEvent() {
        this.instance=null;
    }

    public AdvPreRollQueriedEvent(@Nullable AdvPreRoll apr) {
        this.instance=apr;
    }
}
