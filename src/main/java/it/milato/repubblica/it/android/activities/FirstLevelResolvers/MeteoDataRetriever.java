/*
 * Loads the weather section through a chain of requests, all run on the uncached spice manager:
 * the province list, then the list of comuni, then the forecast for one comune, which is shown by
 * replacing the activity content with a MeteoFragment. onContainerRequestComplete must run first,
 * because it resolves the four services by unique key, and each enqueue method does nothing while
 * its service is null. Each listener registers with addListenerIfPending under a key hashed from
 * the request URL, and only when no such request is pending does its onRequestNotFound execute the
 * request, passing itself as the listener. The province and comuni responses are kept in fields
 * that step two and the name searches read. A location from the helper can feed a
 * reverse-geocoding request that also leads to step two.
 */
package it.milato.repubblica.it.android.activities.FirstLevelResolvers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.RepubblicaBaseDrawerActivity;
import it.milato.repubblica.it.android.activities.RepubblicaFirstLevelDrawerActivity;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.WebTrekkUtils;
import it.milato.repubblica.it.android.fragments.MeteoFragment;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.config.Container;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.meteo.Comune;
import it.milato.repubblica.it.android.models.meteo.ComuniResponse;
import it.milato.repubblica.it.android.models.meteo.GoogleGeocode;
import it.milato.repubblica.it.android.models.meteo.PrevisionResponse;
import it.milato.repubblica.it.android.models.meteo.ProvicieResponse;
import it.milato.repubblica.it.android.models.meteo.Provincia;
import it.milato.repubblica.it.android.spice.requests.meteo.ComuniRequest;
import it.milato.repubblica.it.android.spice.requests.meteo.MasterForecastRequest;
import it.milato.repubblica.it.android.spice.requests.meteo.ProvincieRequest;
import it.milato.repubblica.it.android.spice.requests.meteo.ReverseGeocodingRequest;
import it.milato.repubblica.it.android.utilities.Constants;
import it.zenvolio.library.helpers.SynActivityLocationHelper;
import it.zenvolio.library.interfaces.SynLocationUpdateListener;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Realizza l'enqueue delle richieste necessarie e gestisce i risultati per la sezione Meteo
 */
public class MeteoDataRetriever extends BaseDataRetriever implements SynLocationUpdateListener {

    /**
     * Resolved from the container by unique key in onContainerRequestComplete; each stays null
     * when its key is absent, and the matching enqueue method then starts nothing.
     */
    @Nullable private Service mProvinceService;
    @Nullable private Service mComuniService;
    @Nullable private Service mMeteoService;
    @Nullable private Service mGoogleGeocodingService;

    /**
     * Set by the province and comuni listeners on success; both must be non-null before step two
     * or searchLocation can look up a place.
     */
    private ProvicieResponse mProvicieResponse = null;
    private ComuniResponse mComuniResponse     = null;
    /**
     * Stays null if the font asset cannot be loaded, because the constructor swallows that
     * exception; getTypeFace returns it as is.
     */
    private Typeface mTypeFace                 = null;

    /**
     * Last position pushed through onNewLocation; preferred over the helper's last known location
     * when the reverse-geocoding parameters are built.
     */
    @Nullable private Location mCurrentLocation;
    @NotNull private SynActivityLocationHelper mLocationHelper;


    MeteoDataRetriever(Context context, Activity activity, DataRetrieverListenerInterface listener,
                             SpiceManager mSpiceManager, SpiceManager mSpiceManagerUncached, Bundle bundle) {
        super(context, activity, listener, mSpiceManager, mSpiceManagerUncached, bundle);

        // The helper is built on the activity, so the activity passed in must be a
        // RepubblicaBaseDrawerActivity or this cast throws ClassCastException; registering this as
        // listener routes updates to onNewLocation and onLocationTimerExpired.
        mLocationHelper = SynActivityLocationHelper.newInstance((RepubblicaBaseDrawerActivity) activity);
        mLocationHelper.setupLocationOnDemandMode(this, 10000);

        optionMenu = R.menu.menu_meteo;

        ((RepubblicaBaseDrawerActivity)activity).setCustomActionBarIcon(R.drawable.ic_launcher);

        try {
            mTypeFace = Typeface.createFromAsset(activity.getAssets(),
                    "Roboto-Regular.ttf");

        } catch (Exception e) {
        }
    }

    /**
     * @return the type face
     */
    @Override
    public Typeface getTypeFace() {
        return mTypeFace;
    }

    /**
     * Recupero il Service per il Meteo.
     */
    @Nullable
    @Override
    public Service getService() {
        // Null until onContainerRequestComplete has found the "meteo" service, so callers before
        // that point get null.
        return mMeteoService;
    }

    /**
     * Recupera i service per province, comuni, meteo e reverse geocoding. Il service del meteo è
     * poi usato per impostare il titolo e per tracciare l'apertura della sezione in webTrekk.
     */
    @Override
    public void onContainerRequestComplete(Container container) {
        // The lookups below read mContainer rather than the container argument, so they run only
        // after the parent call.
        super.onContainerRequestComplete(container);

        mProvinceService = Functions.getServiceByUniqueKey(mContainer, "meteo_province");
        mComuniService = Functions.getServiceByUniqueKey(mContainer, "meteo_comuni");
        mMeteoService = Functions.getServiceByUniqueKey(mContainer, "meteo");
        mGoogleGeocodingService = Functions.getServiceByUniqueKey(mContainer, "google_reverse_geocoding");

        // Title and analytics section are set only when the weather service exists; without it the
        // section opening is not tracked.
        if (mMeteoService != null) {
            ((RepubblicaBaseDrawerActivity)activity).setCustomActionBarTitoloCentraleSezioniLeft(mMeteoService.section);
            ((RepubblicaFirstLevelDrawerActivity)activity).mRepubblicaAnalyticsSection = WebTrekkUtils.getSectionCode(getService());
            trackSectionOpenTask();
        }
    }

    @Override
    public void enqueArticlesRequests(Container container, SpiceManager mSpiceManager, SpiceManager mSpiceManagerUncached) {
        // Only the province request is started here; the comuni and forecast requests follow from
        // the listeners' success callbacks.
        super.enqueArticlesRequests(container, mSpiceManager, mSpiceManagerUncached);

        enqueStepOneMeteoRequests();
    }

    @NotNull
    @Override
    public List<Homepage> getArticleOrder() {
        return Constants.ORDER_FOR_METEO_ACTIVITY;
    }

    /**
     * Questa è la prima fase delle richieste necessarie al "Meteo". Lanciamo solamente la prima perché
     * per lanciare la seconda abbiamo bisogno che la prima restituisca un risultato positivo.
     */
    protected void enqueStepOneMeteoRequests() {
        enqueProvinceRequest();
    }

    /**
     * A partire dal service corrispondente alle province restituisco una RetrofitUrl. Se il risultato
     * non è null procedo ad aggiungere una ProvinceRequestListener.
     */
    protected void enqueProvinceRequest() {
        if (mProvinceService != null) {
            RetrofitUrl url = Functions.fromServiceToRetrofitUrl(mProvinceService);

            if (url != null) {
                // If a province request with the same URL hash is already running, this listener
                // joins it; otherwise its onRequestNotFound starts one.
                mSpiceManagerUncached.addListenerIfPending(ProvicieResponse.class,
                        Functions.generateUrlHashCode(url), new ProvinceRequestListener(url));
            }
        }
    }

    /**
     * A partire dal service corrispondente alle comuni restituisco una RetrofitUrl. Se il risultato
     * non è null procedo ad aggiungere una ComuniRequestListener.
     */
    protected void enqueCityRequest() {
        if (mComuniService != null) {
            RetrofitUrl url = Functions.fromServiceToRetrofitUrl(mComuniService);

            if (url != null) {
                // Called only from the province listener's success, so the province list is
                // already stored when the comuni arrive.
                mSpiceManagerUncached.addListenerIfPending(ComuniResponse.class,
                        Functions.generateUrlHashCode(url), new ComuniRequestListener(url));
            }
        }
    }

    @Override
    public void onNewLocation(Location location) {
        // The value is only stored and no request starts here; it is read the next time
        // enqueReverseGeocodingRequest runs.
        this.mCurrentLocation = location;
    }

    @Override
    public void onLocationTimerExpired() {

    }


    /**
     * Questa è la seconda fase delle richieste necessarie al "Meteo". Quando province e comuni sono
     * disponibili cerco la località salvata nelle preferenze (o quella di default).
     */
    protected void enqueStepTwoMeteoRequests() {
        // Both the comuni listener and the reverse-geocoding listener call this, and a call has no
        // effect until both lists are stored.
        if (mComuniResponse != null && mProvicieResponse != null) {
            SharedPreferences preferences = activity.getSharedPreferences("METEO_PREF", Context.MODE_PRIVATE);
            // The name saved under "meteo_default" is used when present; a missing key and an
            // empty saved value both fall back to "Roma".
            String location = preferences.getString("meteo_default", "Roma");

            if (TextUtils.isEmpty(location)) {
                location = "Roma";
            }

            searchLocation(location);
        }
    }

    /**
     * A partire dal service corrispondente a google reverse geocoding restituisco una RetrofitUrl.
     * Se il risultato non è null procedo ad aggiungere una ReverseGeocodingRequestListener.
     */
    protected void enqueReverseGeocodingRequest() {
        if (mGoogleGeocodingService != null) {
            RetrofitUrl url = Functions.fromServiceToRetrofitUrl(mGoogleGeocodingService);

            if (url != null) {
                // With neither a pushed location nor a last known one, no parameters are set and
                // no request is registered.
                Location location = mCurrentLocation != null ? mCurrentLocation : mLocationHelper.getLastLocation();
                Map<String, String> map = new HashMap<>();
                if (location != null) {
                    // Coordinates are joined as "latitude,longitude"; for example, a location at
                    // 41.9 and 12.5 gives "41.9,12.5".
                    map.put("$latlng", String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude()));
                    map.put("$key", "YOUR_GOOGLE_API_KEY");
                    // The map returned here is used both for the cache key and by the listener, so
                    // the pending lookup and a later execute share one key.
                    map = Functions.getUrlMapReplacingStrings(mGoogleGeocodingService, map);

                    mSpiceManagerUncached.addListenerIfPending(GoogleGeocode.class,
                            Functions.generateUrlHashCode(url, map), new ReverseGeocodingRequestListener(url, map));
                }
            }
        }
    }

    /**
     * A partire dal service corrispondente a meteo restituisco una RetrofitUrl.
     * Se il risultato non è null procedo ad aggiungere una MasterForecastRequestListener.
     */
    private void enqueMasterForecastRequest(Provincia provincia, Comune comune) {
        if (mMeteoService != null) {
            String rawUrl = mMeteoService.sectionFeedUrl;

            // No request is made when the feed URL is empty or when no province matched the
            // comune's prv code.
            if (!TextUtils.isEmpty(rawUrl) && provincia != null) {
                // Spaces become underscores, so "Reggio Calabria" is sent as "Reggio_Calabria";
                // the $regione, $provincia and $comune placeholders are then replaced in that
                // order.
                String comuneForApi = comune.n.replace(" ", "_");
                RetrofitUrl url = RetrofitUrl.parseFrom(rawUrl.replace("$regione", provincia.regione)
                        .replace("$provincia", provincia.sigla).replace("$comune", comuneForApi));

                mSpiceManagerUncached.addListenerIfPending(PrevisionResponse.class,
                        Functions.generateUrlHashCode(url), new MasterForecastRequestListener(url));
            }
        }
    }

    /**
     * Restituisce i comuni il cui nome inizia con il testo indicato.
     */
    public ArrayList<Comune> getComuneListStartingWith(String name){
        ArrayList<Comune> results = new ArrayList<Comune>();

        if(mComuniResponse != null){
            // NFD splits an accented letter into its base letter and a combining mark, and each
            // non-ASCII character left becomes an apostrophe, so "Forlì" becomes "forli'" before
            // matching.
            String appLower = Normalizer.normalize(name, Normalizer.Form.NFD).toLowerCase();
            appLower = appLower.replaceAll("[^\\p{ASCII}]", "'");

            for (Comune comune : mComuniResponse.getComuniList()) {
                // Comune names are only lowercased, not normalized; an empty input matches every
                // comune, because every string starts with the empty string.
                if (comune.n.toLowerCase().startsWith(appLower.toLowerCase()))
                    results.add(comune);
            }
        }

        return results;
    }

    /**
     *
     * @param comune the comune object to obtain the Previsions
     */
    public void getForecastForComune(Comune comune) {
        Provincia provincia = null;
        // Takes the first province whose sigla equals the comune's prv, ignoring case; with no
        // match provincia stays null and no forecast request is made.
        for (Provincia p : mProvicieResponse.getProvinceList()) {
            if(p.sigla.equalsIgnoreCase(comune.prv)){
                provincia = p;
                break;
            }
        }

        enqueMasterForecastRequest(provincia, comune);
    }

    /**
     *
     * @param location the city or town name to obtain the Previsions (if available)
     */
    public void searchLocation(@NotNull String location){
        if(mComuniResponse != null && mProvicieResponse != null){
            // The name is lowercased and NFC-normalized, but accents are not removed, and the
            // match below must cover the whole name ignoring case.
            String appLower = Normalizer.normalize(location, Normalizer.Form.NFC).toLowerCase();

            Comune comune = null;
            Provincia provincia = null;

            for (Comune c : mComuniResponse.getComuniList()) {
                // The first comune in list order wins; "roma" finds "Roma", but the prefix "rom"
                // finds nothing here, unlike in getComuneListStartingWith.
                if(c.n.equalsIgnoreCase(appLower)){
                    comune = c;
                    break;
                }
            }

            if(comune != null){
                for (Provincia p : mProvicieResponse.getProvinceList()) {
                    if (p.sigla.equalsIgnoreCase(comune.prv)) {
                        provincia = p;
                        break;
                    }
                }
                enqueMasterForecastRequest(provincia, comune);
            } else {
                // An unknown name only shows a toast; no request is started and the current
                // content stays.
                Toast.makeText(context, "Città non trovata", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Reached when either list is still missing, for example when this is called before
            // both the province and comuni requests have succeeded.
            Toast.makeText(context, "Impossibile cercare la città specificata", Toast.LENGTH_SHORT).show();
        }
    }

    /*
    * Request & Listener.
     */

    /**
     * ReverseGeocodingRequestListener
     */
    public class ReverseGeocodingRequestListener implements PendingRequestListener<GoogleGeocode> {

        @NotNull private final RetrofitUrl mUrl;
        @NotNull private final Map<String, String> mParams;

        public ReverseGeocodingRequestListener(@NotNull RetrofitUrl url, @NotNull Map<String, String> params) {
            this.mUrl = url;
            this.mParams = params;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Failures in this chain only log; no toast is shown and no loading state is changed.
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable GoogleGeocode googleGeocode) {
            // The geocode content is not read here; success only calls step two, which searches
            // the saved or default place once both lists are stored.
            if (googleGeocode != null) {
                enqueStepTwoMeteoRequests();
            } else {
                Log.e(this, "The request returned a null object");
            }
        }

        @Override
        public void onRequestNotFound() {
            ReverseGeocodingRequest reverseGeocodingRequest = new ReverseGeocodingRequest(mUrl, mParams);
            // Passing this as the listener reuses the same instance, and the key is the same hash
            // that enqueReverseGeocodingRequest looked up.
            mSpiceManagerUncached.execute(reverseGeocodingRequest, Functions.generateUrlHashCode(mUrl, mParams),
                    -1L, this);
        }
    }

    /**
     * MasterForecastRequestListener
     */
    public class MasterForecastRequestListener implements PendingRequestListener<PrevisionResponse> {
        @NotNull private final RetrofitUrl mUrl;

        public MasterForecastRequestListener(@NotNull RetrofitUrl url) {
            this.mUrl = url;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable PrevisionResponse previsionResponse) {
            // The forecast replaces the activity's content under the tag "homeFragment", together
            // with the request URL and the weather service's credit line.
            if (previsionResponse != null) {
                ((RepubblicaBaseDrawerActivity) activity).replaceContent(MeteoFragment.newInstance(previsionResponse, mUrl, getService().getCreditLine()), "homeFragment");
            } else {
                Log.e(this, "The request returned a null object");
            }
        }

        @Override
        public void onRequestNotFound() {
            MasterForecastRequest masterForecastRequest = new MasterForecastRequest(mUrl);
            // Keyed on the hash of the substituted URL, so two searches for the same comune share
            // one pending request.
            mSpiceManagerUncached.execute(masterForecastRequest, Functions.generateUrlHashCode(mUrl),
                    -1L, this);
        }
    }

    /**
     * ComuniRequestListener
     */
    public class ComuniRequestListener implements PendingRequestListener<ComuniResponse> {

        @NotNull private final RetrofitUrl mUrl;

        public ComuniRequestListener(@NotNull RetrofitUrl url) {
            this.mUrl = url;

        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable ComuniResponse comuniResponse) {
            if (comuniResponse != null) {
                // The field is stored before step two runs, because step two checks it.
                mComuniResponse = comuniResponse;
                enqueStepTwoMeteoRequests();
            } else {
                Log.e(this, "The request returned a null object");
            }
        }

        @Override
        public void onRequestNotFound() {
            ComuniRequest comuniRequest = new ComuniRequest(mUrl);
            mSpiceManagerUncached.execute(comuniRequest, Functions.generateUrlHashCode(mUrl),
                    -1L, this);
        }
    }

    /**
     * ProvinceRequestListener
     */
    public class ProvinceRequestListener implements PendingRequestListener<ProvicieResponse> {

        @NotNull private final RetrofitUrl mUrl;

        public ProvinceRequestListener(@NotNull RetrofitUrl url) {
            this.mUrl = url;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable ProvicieResponse provicieResponse) {
            if (provicieResponse != null) {
                // The comuni request starts only after the provinces arrive, so the two lists load
                // one after the other.
                mProvicieResponse = provicieResponse;
                enqueCityRequest();
            } else {
                Log.e(this, "The request returned a null object");
            }
        }

        @Override
        public void onRequestNotFound() {
            ProvincieRequest provinceCittaRequest = new ProvincieRequest(mUrl);
            mSpiceManagerUncached.execute(provinceCittaRequest, Functions.generateUrlHashCode(mUrl),
                    -1L, this);
        }
    }

}
