/*
 * Carries one float amount, increaseValue, in a public mutable field.
 */
package it.milato.repubblica.it.android.events;

public class TextSizeChangedEventValue {
    public float increaseValue;

    public TextSizeChangedEventValue(float increaseValue) { this.increaseValue = increaseValue; }
}
