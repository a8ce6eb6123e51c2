/*
 * Loads a daily weather forecast as XML into a DailyForecastResponse. The constructor stores the
 * URL and sets the shared retry policy. The load logs the composed URL and then calls the XML
 * interface with the user agent and file path.
 */
package it.milato.repubblica.it.android.spice.requests.meteo;

import com.octo.android.robospice.request.SpiceRequest;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.meteo.DailyForecastResponse;
import it.milato.repubblica.it.android.utilities.Constants;

import org.jetbrains.annotations.NotNull;

public class DailyForecastRequest extends SpiceRequest<DailyForecastResponse> {

    /**
     * Supplies both the base URL that picks the interface and the file path of the forecast.
     */
    @NotNull final RetrofitUrl mRetrofitUrl;

    public DailyForecastRequest(@NotNull RetrofitUrl retrofitUrl) {
        super(DailyForecastResponse.class);

        mRetrofitUrl = retrofitUrl;

        setRetryPolicy(Constants.RETRY_TWICE);
    }

    @Override
    public DailyForecastResponse loadDataFromNetwork() throws Exception {
        Log.d(this, "ComuniRequest url: " + mRetrofitUrl.baseUrl + "/" + mRetrofitUrl.filePath);
        // The converter does all the parsing, and its result is handed straight back to the spice
        // service.
        DailyForecastResponse response = RepubblicaApplication.repubblicaRetrofitFactory
                .getRepubblicaXmlInterface(mRetrofitUrl.baseUrl)
                .getDailyForecast(RepubblicaApplication.userAgent, mRetrofitUrl.filePath);



        return response;
    }
}
