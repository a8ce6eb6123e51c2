/*
 * Shows a weather forecast for an Italian municipality, picked from a saved preference or from a
 * search box in the action bar. Once the configuration container arrives, the activity looks up
 * its services by key and fetches the province and municipality lists in parallel, counting them
 * down in a shared counter. When both have arrived it resolves the preferred municipality and its
 * province, builds the forecast URL and shows a MeteoFragment with the result. The search box
 * feeds typed text to an attached TextWatcher, normally the fragment, which calls back into
 * getComuneListStartingWith and getForecastForComune.
 */
package it.milato.repubblica.it.android.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.WebTrekkUtils;
import it.milato.repubblica.it.android.fragments.MeteoFragment;
import it.milato.repubblica.it.android.models.RetrofitUrl;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MeteoActivity extends RepubblicaBaseDrawerActivity implements SynLocationUpdateListener {

    /**
     * Number of step-one requests (province and municipality lists) that must succeed before the
     * forecast lookup runs.
     */
    private static final int SYNC_COUNTDOWN_INIT = 2;
    @NotNull
    private SynActivityLocationHelper mLocationHelper;
    @Nullable
    private Location mCurrentLocation;

    @Nullable
    private Service mMeteoService;
    @Nullable
    private Service mComuniService;
    @Nullable
    private Service mProvinceService;
    @Nullable
    private Service mGoogleGeocodingService;

    /**
     * Countdown shared by the request listeners; step two proceeds only when it reaches zero and
     * both list responses are stored.
     */
    private int mSyncRequestsCount;
    private ProvicieResponse mProvicieResponse = null;
    private ComuniResponse mComuniResponse = null;

    private EditText mSearchEditText;
    private TextWatcher textListener;
    private Menu menu;

    public Typeface mTypeFace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper reports fixes through onNewLocation and onLocationTimerExpired, since this
        // activity is its listener.
        mLocationHelper = SynActivityLocationHelper.newInstance(this);
        mLocationHelper.setupLocationOnDemandMode(this, 10000);
        try {
            // If the asset cannot be loaded, the exception is swallowed and mTypeFace stays null,
            // so readers of this public field must handle null.
            mTypeFace = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        } catch (Exception e) {
        }
    }

    /**
     * The watcher may be set before the menu has created the search field; it is then only stored,
     * and onPrepareOptionsMenu attaches it later. Any previous watcher is removed first so two
     * watchers never fire together.
     */
    public void setSearchTextListener(TextWatcher textListener) {
        if (mSearchEditText!=null && this.textListener!=null){
            mSearchEditText.removeTextChangedListener(this.textListener);
        }
        this.textListener = textListener;
        if (mSearchEditText!=null){
            mSearchEditText.addTextChangedListener(textListener);
        }
    }

    @Override
    protected void onContainerRequestComplete() {

        // The four services are read from the container by unique key; any missing key leaves its
        // field null and the matching request is simply never enqueued.
        mProvinceService = Functions.getServiceByUniqueKey(mContainer, "meteo_province");
        mComuniService = Functions.getServiceByUniqueKey(mContainer, "meteo_comuni");
        mMeteoService = Functions.getServiceByUniqueKey(mContainer, "meteo");
        mGoogleGeocodingService = Functions.getServiceByUniqueKey(mContainer, "google_reverse_geocoding");
        if (mMeteoService != null) {
            setCustomActionBarTitoloCentraleSezioniLeft(mMeteoService.section);
        }
        trackSectionOpen();
    }

    @Override
    protected void trackSectionOpen() {
        WebTrekkUtils.trackAction(this,
                WebTrekkUtils.getAperturaSezione(this,
                        WebTrekkUtils.Source.DIGITALE,
                        mRepubblicaAnalyticsSection),
                WebTrekkUtils.getParametersWitnCK10AsLogged(this, mRepubblicaAnalyticsSender));
    }

    @Override
    protected void enqueArticlesRequests() {
        enqueStepOneMeteoRequests();
    }

    @Override
    @NotNull
    protected List<Homepage> getArticleOrder() {
        return Constants.ORDER_FOR_METEO_ACTIVITY;
    }

    protected void enqueStepOneMeteoRequests() {
        // The counter must be reset before either request is enqueued, because a pending request
        // may deliver its result and decrement it straight away.
        mSyncRequestsCount = SYNC_COUNTDOWN_INIT;
        enqueProvinceRequest();
        enqueCityRequest();
    }

    protected void enqueProvinceRequest() {
        RetrofitUrl url;
        // addListenerIfPending attaches to a request already running under the same URL hash; if
        // none exists, the listener's onRequestNotFound starts a new one.
        if (mProvinceService != null) if ((url = Functions.fromServiceToRetrofitUrl(mProvinceService)) != null)
            mSpiceManagerUncached.addListenerIfPending(ProvicieResponse.class,
                    Functions.generateUrlHashCode(url), new ProvinceRequestListener(url));
    }

    protected void enqueCityRequest() {
        RetrofitUrl url;
        if (mComuniService != null) if ((url = Functions.fromServiceToRetrofitUrl(mComuniService)) != null)
            mSpiceManagerUncached.addListenerIfPending(ComuniResponse.class,
                    Functions.generateUrlHashCode(url), new ComuniRequestListener(url));
    }

    @Override
    public void onNewLocation(Location location) {
        mCurrentLocation = location;
    }

    @Override
    public void onLocationTimerExpired() {
    }

    protected void enqueStepTwoMeteoRequests() {
        // Both list responses are also checked because a listener outside step one can decrement
        // the counter without storing a list.
        if (mSyncRequestsCount == 0 && mComuniResponse != null && mProvicieResponse != null) {
            SharedPreferences prefs = getSharedPreferences("METEO_PREF", MODE_PRIVATE);
            // Falls back to "Roma" both when the key is absent and when it was saved as an empty
            // string.
            String meteoPref = prefs.getString("meteo_default", "Roma");
            if (TextUtils.isEmpty(meteoPref)) meteoPref = "Roma";
            searchLocation(meteoPref);
        }
    }

    protected void enqueReverseGeocodingRequest() {
        RetrofitUrl url;
        if (mGoogleGeocodingService != null) {
            if ((url = Functions.fromServiceToRetrofitUrl(mGoogleGeocodingService)) != null) {
                // Prefers the fix delivered through onNewLocation and falls back to the helper's
                // last known location; with neither, nothing is requested.
                Location location = mCurrentLocation;
                if (location == null)
                    location = mLocationHelper.getLastLocation();
                Map<String, String> replacements = new HashMap<>();
                if (location != null) {
                    // The "$latlng" placeholder becomes "latitude,longitude", e.g. "41.9,12.5".
                    replacements.put("$latlng", String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude()));
                    replacements.put("$key", "YOUR_GOOGLE_API_KEY");
                    Map<String,String> params = Functions.getUrlMapReplacingStrings(mGoogleGeocodingService, replacements);
                    mSpiceManagerUncached.addListenerIfPending(GoogleGeocode.class,
                            Functions.generateUrlHashCode(url, params), new ReverseGeocodingRequestListener(url, params));
                }
            }
        }
    }

    /**
     * Precondition: comune must not be null, because its name is read without a check; both
     * callers guarantee this. A null provincia, which happens when no province code matches,
     * silently skips the request.
     */
    private void enqueMasterForecastRequest(Provincia provincia, Comune comune) {
        if (mMeteoService == null || provincia == null) return;
        String sectionFeedUrl = mMeteoService.sectionFeedUrl;
        if (!TextUtils.isEmpty(sectionFeedUrl)) {
            // Spaces become underscores before substitution, e.g. "Reggio Emilia" becomes
            // "Reggio_Emilia" in the "$comune" slot.
            String sComune = comune.n.replace(" ", "_");
            RetrofitUrl url = RetrofitUrl.parseFrom(sectionFeedUrl.replace("$regione", provincia.regione).replace("$provincia", provincia.sigla).replace("$comune", sComune));
            mSpiceManagerUncached.addListenerIfPending(PrevisionResponse.class,
                    Functions.generateUrlHashCode(url), new MasterForecastRequestListener(url));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_meteo, menu);
        // Kept so getForecastForComune can find and collapse the search item; it is null until the
        // menu has been created.
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem searchViewItem = menu.findItem(R.id.menu_meteo_search);
        searchViewItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem arg0) {
                // Focus and the keyboard request are posted so they run after the expanded action
                // view is laid out.
                mSearchEditText.post(new Runnable() {

                    @Override
                    public void run() {
                        mSearchEditText.requestFocus();
                        InputMethodManager imm = (InputMethodManager) MeteoActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(mSearchEditText, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem arg0) {
                // Clearing the text on collapse also notifies the attached TextWatcher, so
                // suggestions based on the old query are reset.
                mSearchEditText.setText("");
                return true;
            }
        });
        View v = searchViewItem.getActionView();
        mSearchEditText = (EditText) v.findViewById(R.id.search);

        // onPrepareOptionsMenu can run many times; removing before adding keeps the watcher
        // registered once on this field.
        if (textListener!=null){
            mSearchEditText.removeTextChangedListener(textListener);
            mSearchEditText.addTextChangedListener(textListener);
        }

        mSearchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable (the array order is
                // left, top, right, bottom).
                final int DRAWABLE_RIGHT = 2;
                EditText edit = (EditText) v;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A touch counts as hitting the clear icon when it lands inside the icon's
                    // width, measured from the right padding edge. For example, with width 400,
                    // right padding 16 and an icon 48 wide, x must be greater than 336.
                    if (edit.getCompoundDrawables()[DRAWABLE_RIGHT] != null &&
                            event.getX() > v.getWidth() - v.getPaddingRight() - edit.getCompoundDrawables()[DRAWABLE_RIGHT].getIntrinsicWidth()) {
                        if (edit != null) {
                            edit.setText("");
                        }
                    }
                }
                v.requestFocus();
                InputMethodManager imm = (InputMethodManager) MeteoActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromInputMethod(v.getWindowToken(), 0);
                imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                // Returning false lets the EditText go on handling the touch itself, such as
                // moving the cursor.
                return false;
            }
        });
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyboard is hidden both at once and again after a post, because the IME
                    // action is still being handled when the first call runs.
                    mSearchEditText.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
                        }
                    });
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
                    // Pressing the search key acts like choosing position 0, the first entry, in
                    // the fragment's suggestion list; this happens only when the attached watcher
                    // is a MeteoFragment.
                    if (textListener instanceof MeteoFragment) {
                        int position = 0;
                        ((MeteoFragment) textListener).onItemClickListener(position);
                    }
                    return true;
                }
                return false;
            }
        });
        mSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
                }
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Builds prefix suggestions. An empty query matches every municipality, and if the list has
     * not loaded yet the result is empty.
     */
    public ArrayList<Comune> getComuneListStartingWith(String comune) {
        ArrayList<Comune> finalList = new ArrayList<>();

        if (mComuniResponse != null) {
            // NFD splits an accented letter into a base letter plus a combining mark, and the
            // replaceAll below turns that mark into an apostrophe. For example, "Cantù" becomes
            // "cantu'", matching names stored with an apostrophe instead of an accent.
            comune = Normalizer.normalize(comune, Normalizer.Form.NFD);
            comune = comune.toLowerCase();
            comune = comune.replaceAll("[^\\p{ASCII}]", "\'");

            List<Comune> comuneList = mComuniResponse.getComuniList();
            for (Comune c : comuneList) {
                if (c.n.toLowerCase().startsWith(comune.toLowerCase()))
                    finalList.add(c);
            }
        }
        // Sorted by name and then by province code, both ignoring case, so municipalities with the
        // same name in different provinces come out in a fixed order.
        Collections.sort(finalList, new Comparator<Comune>() {
            @Override
            public int compare(Comune lhs, Comune rhs) {
                int result = lhs.n.compareToIgnoreCase(rhs.n);
                if (result == 0) result = lhs.prv.compareToIgnoreCase(rhs.prv);
                return result;
            }
        });
        return finalList;
    }

    /**
     * Unlike the suggestion search, this needs an exact name match, ignoring case, and uses NFC,
     * so accented input is not turned into apostrophes.
     */
    private void searchLocation(@NotNull String comune) {
        Comune comuneInLine = null;
        Provincia provinciaInLine = null;
        if (mComuniResponse != null && mProvicieResponse != null) {
            comune = Normalizer.normalize(comune, Normalizer.Form.NFC);
            comune = comune.toLowerCase();
            for (Comune c : mComuniResponse.getComuniList()) {
                if (c.n.equalsIgnoreCase(comune)) {
                    comuneInLine = c;
                    break;
                }
            }
            if (comuneInLine == null)
                Toast.makeText(this, "Città non trovata", Toast.LENGTH_SHORT).show();
            else {
                // The province is found by comparing its sigla with the municipality's prv code;
                // if none matches, enqueMasterForecastRequest receives null and does nothing.
                for (Provincia p : mProvicieResponse.getProvinceList()) {
                    if (p.sigla.equalsIgnoreCase(comuneInLine.prv)) {
                        provinciaInLine = p;
                        break;
                    }
                }
                enqueMasterForecastRequest(provinciaInLine, comuneInLine);
            }
        } else {
            Toast.makeText(this, "Impossibile cercare la città specificata", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Preconditions: the options menu must exist, and the province list must be loaded whenever
     * comune is non-null. Collapsing the search item also clears the text through the collapse
     * listener.
     */
    public void getForecastForComune(@Nullable Comune comune) {
        Provincia provinciaInLine = null;
        MenuItem searchViewItem = menu.findItem(R.id.menu_meteo_search);
        searchViewItem.collapseActionView();
        if (comune != null) {
            for (Provincia p : mProvicieResponse.getProvinceList()) {
                if (p.sigla.equalsIgnoreCase(comune.prv)) {
                    provinciaInLine = p;
                    break;
                }
            }
            enqueMasterForecastRequest(provinciaInLine, comune);
        }
        mSearchEditText.setText("");
    }

    public class MasterForecastRequestListener implements PendingRequestListener<PrevisionResponse> {
        @NotNull
        private final RetrofitUrl mUrl;

        public MasterForecastRequestListener(@NotNull RetrofitUrl url) {
            mUrl = url;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable PrevisionResponse response) {
            if (response != null) {
                setArticlesAreReady();
                // The fragment is given the response, the URL it came from and the credit line of
                // the meteo service.
                replaceContent(MeteoFragment.newInstance(response, mUrl, mMeteoService.getCreditLine()), MeteoFragment.TAG);
            } else
                Log.e(this, "The request returned a null object");

        }

        @Override
        public void onRequestNotFound() {
            MasterForecastRequest request = new MasterForecastRequest(mUrl);
            // Reached when no request with this URL hash is pending; a new request runs under the
            // same key and reports back to this same listener.
            mSpiceManagerUncached.execute(request, Functions.generateUrlHashCode(mUrl), -1L, this);
        }
    }

    public class ReverseGeocodingRequestListener implements PendingRequestListener<GoogleGeocode> {
        @NotNull
        private final RetrofitUrl mUrl;
        @NotNull
        private final Map<String, String> mParams;

        public ReverseGeocodingRequestListener(@NotNull RetrofitUrl url, @NotNull Map<String,String> params) {
            mUrl = url;
            mParams = params;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable GoogleGeocode response) {
            if (response != null) {
                // Decrements the step-one countdown without storing the response, so step two can
                // still start only once both lists are stored.
                mSyncRequestsCount--;
                enqueStepTwoMeteoRequests();
            } else
                Log.e(this, "The request returned a null object");

        }

        @Override
        public void onRequestNotFound() {
            ReverseGeocodingRequest request = new ReverseGeocodingRequest(mUrl, mParams);
            mSpiceManagerUncached.execute(request, Functions.generateUrlHashCode(mUrl, mParams), -1L, this);
        }
    }

    public class ComuniRequestListener implements PendingRequestListener<ComuniResponse> {
        @NotNull
        private final RetrofitUrl mUrl;

        public ComuniRequestListener(@NotNull RetrofitUrl url) {
            mUrl = url;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable ComuniResponse response) {
            if (response != null) {
                // The list must be stored before the countdown drops, because
                // enqueStepTwoMeteoRequests checks it.
                mComuniResponse = response;
                mSyncRequestsCount--;
                enqueStepTwoMeteoRequests();
            } else
                Log.e(this, "The request returned a null object");

        }

        @Override
        public void onRequestNotFound() {
            ComuniRequest request = new ComuniRequest(mUrl);
            mSpiceManagerUncached.execute(request, Functions.generateUrlHashCode(mUrl), -1L, this);
        }
    }

    public class ProvinceRequestListener implements PendingRequestListener<ProvicieResponse> {
        @NotNull
        private final RetrofitUrl mUrl;

        public ProvinceRequestListener(@NotNull RetrofitUrl url) {
            mUrl = url;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable ProvicieResponse response) {
            if (response != null) {
                // Stored before the decrement for the same reason as the municipality list: step
                // two reads it straight away.
                mProvicieResponse = response;
                mSyncRequestsCount--;
                enqueStepTwoMeteoRequests();
            } else
                Log.e(this, "The request returned a null object");

        }

        @Override
        public void onRequestNotFound() {
            ProvincieRequest request = new ProvincieRequest(mUrl);

            mSpiceManagerUncached.execute(request, Functions.generateUrlHashCode(mUrl), -1L, this);
        }
    }

}
