/*
 * Reverse-geocodes a position into a city name. It calls the geocoding endpoint through the JSON
 * Retrofit interface, then walks the raw body with Gson's tree parser. Only when the root holds a
 * "results" array and "status" equals "OK" does it read the first result's address components.
 * Those components are deserialized into a list of AddressComponent, and the first one typed
 * "locality" supplies the city. In every other case it returns a GoogleGeocode whose city is left
 * unset.
 */
package it.milato.repubblica.it.android.spice.requests.meteo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.octo.android.robospice.request.SpiceRequest;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.google.AddressComponent;
import it.milato.repubblica.it.android.models.meteo.GoogleGeocode;
import it.milato.repubblica.it.android.utilities.Constants;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import retrofit.client.Response;

public class ReverseGeocodingRequest extends SpiceRequest<GoogleGeocode> {

    @NotNull final RetrofitUrl mRetrofitUrl;
    @NotNull final Map<String, String>  mParams;

    public ReverseGeocodingRequest(@NotNull RetrofitUrl retrofitUrl, @NotNull Map<String, String> params) {
        super(GoogleGeocode.class);

        mRetrofitUrl = retrofitUrl;
        mParams = params;

        setRetryPolicy(Constants.RETRY_TWICE);
    }

    @Override
    public GoogleGeocode loadDataFromNetwork() throws Exception {
        // Created before the call so that any response that fails the checks below still returns
        // an object, with city untouched.
        GoogleGeocode googleGeocode = new GoogleGeocode();
        Log.i(this, "ReverseGeocodingRequest url: " + mRetrofitUrl.baseUrl + "/" + mRetrofitUrl.filePath + " " + mParams.toString() );

        Response response = RepubblicaApplication.repubblicaRetrofitFactory
                .getRepubblicaJsonInterface(mRetrofitUrl.baseUrl)
                .getGeocodingResponse(mRetrofitUrl.filePath, mParams);

        Gson gson = new GsonBuilder().create();
        JsonParser parser = new JsonParser();

        // The body stream is parsed directly into a JsonElement tree, with no intermediate string.
        JsonElement rootElement = parser.parse(new BufferedReader(new InputStreamReader(response.getBody().in())));
        JsonElement jresults = rootElement.getAsJsonObject().get("results");
        // Continues only if the root is an object and "results" is an array.
        if(rootElement.isJsonObject() && jresults.isJsonArray()) {

            // Any other status, for example "ZERO_RESULTS", skips extraction and leaves city
            // unset.
            if(rootElement.getAsJsonObject().get("status").getAsString().equals("OK")) {
                // Only the first result is considered. Its "address_components" array is what gets
                // mapped to objects.
                JsonElement addressComponents = jresults.getAsJsonArray().get(0).getAsJsonObject().get("address_components");

                // A TypeToken carries the generic List<AddressComponent> type to Gson, which a
                // plain Class object cannot do because of erasure.
                TypeToken<List<AddressComponent>> newToken = new TypeToken<List<AddressComponent>>() {};
                final List<AddressComponent> componentList = gson.fromJson(addressComponents, newToken.getType());

                // the city is the first address component of type "locality"
                Iterator<AddressComponent> iterator = componentList.iterator();
                while (iterator.hasNext()) {
                    AddressComponent component = iterator.next();
                    // Example: components typed ["route"] and then ["locality", "political"] with
                    // longName "Roma" give city "Roma".
                    if (component.getTypes().contains("locality")) {
                        googleGeocode.city = component.longName;
                        // Stopping here keeps the first match, even if later components are also
                        // typed "locality".
                        break;
                    }
                }
            }
        }
        return googleGeocode;
    }
}
