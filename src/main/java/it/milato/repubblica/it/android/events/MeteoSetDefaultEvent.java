/*
 * Carries a city String in a public mutable field, stored exactly as given.
 */
package it.milato.repubblica.it.android.events;

public class MeteoSetDefaultEvent {

    public String city;
    public MeteoSetDefaultEvent(String city) { this.city = city; }
}
