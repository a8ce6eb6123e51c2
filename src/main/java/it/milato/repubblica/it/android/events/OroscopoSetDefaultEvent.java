/*
 * Carries the String segno in a mutable public field; null is allowed.
 */
package it.milato.repubblica.it.android.events;

import org.jetbrains.annotations.Nullable;

public class OroscopoSetDefaultEvent {

    @Nullable
    public String segno;

    public OroscopoSetDefaultEvent(@Nullable String segno) {
        this.segno = segno;
    }
}
