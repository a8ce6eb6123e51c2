/*
 * Carries a Service in a mutable public field that may be null, so receivers must handle a missing
 * value.
 */
package it.milato.repubblica.it.android.events;

import it.milato.repubblica.it.android.models.config.Service;

import org.jetbrains.annotations.Nullable;

public class EdizioneLocaleSetDefaultEvent {

    @Nullable
    public Service edizioneLocale;

    public EdizioneLocaleSetDefaultEvent(@Nullable Service edizioneLocale) {
        this.edizioneLocale = edizioneLocale;
    }
}
