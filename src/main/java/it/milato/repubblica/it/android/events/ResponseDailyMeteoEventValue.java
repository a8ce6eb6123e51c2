/*
 * Pairs a DailyForecastResponse with an Integer position in mutable public fields; position is
 * boxed, so it may be null.
 */
package it.milato.repubblica.it.android.events;

import it.milato.repubblica.it.android.models.meteo.DailyForecastResponse;

public class ResponseDailyMeteoEventValue {
    public Integer position;
    public DailyForecastResponse response;

    public ResponseDailyMeteoEventValue(Integer position, DailyForecastResponse response) {
        this.position = position;
        this.response = response;
    }
}
