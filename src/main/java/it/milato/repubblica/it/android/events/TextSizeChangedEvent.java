/*
 * Carries one boolean, increase, which is set at construction and can be changed afterwards.
 */
package it.milato.repubblica.it.android.events;

public class TextSizeChangedEvent {
    public boolean increase;

    public TextSizeChangedEvent(boolean increase) {
        this.increase = increase;
    }
}
