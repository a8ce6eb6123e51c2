/*
 * Holds only a city name as a plain public field.
 */
package it.milato.repubblica.it.android.models.meteo;

public class GoogleGeocode {
    public String city;
}
