/*
 * Holds no data; only the type of the object carries meaning for receivers.
 */
package it.milato.repubblica.it.android.events;

public class EdizioneLocaleChangeEvent {

    //region [ CONSTRUCTOR ]

    public EdizioneLocaleChangeEvent() {
    }

    //endregion
}
