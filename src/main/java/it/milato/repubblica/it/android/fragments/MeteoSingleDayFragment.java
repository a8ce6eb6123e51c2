/*
 * Shows one day of weather forecast for a city, as a vertical list of time-slot rows. If the
 * arguments carry a DailyForecastResponse it is rendered at once; if not, the response is fetched
 * through an uncached RoboSpice SpiceManager, keyed by a hash of the RetrofitUrl. The manager is
 * created in onCreateView, started in onStart only while no response is held, and stopped in
 * onStop. On success the response is stored, posted on the bus with the position, and passed to
 * loadUi. loadUi inflates one row per Forecast, and tapping a row opens its detail panel and
 * closes the others.
 */
package it.milato.repubblica.it.android.fragments;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.RepubblicaFirstLevelDrawerActivity;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.events.ResponseDailyMeteoEventValue;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.meteo.DailyForecastResponse;
import it.milato.repubblica.it.android.models.meteo.Forecast;
import it.milato.repubblica.it.android.spice.requests.meteo.DailyForecastRequest;
import it.milato.repubblica.it.android.spice.services.RepubblicaUncachedSpiceService;
import it.zenvolio.library.fragments.SynBaseFragment;
import it.zenvolio.library.providers.SynBusProvider;
import it.zenvolio.library.widgets.SynTextView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fragment che gestisce il docio metereologico per una determinata citta
 */
public class MeteoSingleDayFragment extends SynBaseFragment {

    public static String TAG = "MeteoSingleDayFragment";
    /**
     * Keys into the arguments Bundle. Each newInstance factory sets only one of the response key
     * and the URL key, and that choice decides in onCreateView whether a fetch happens.
     */
    private static final String ARG_DailyForecastResponse = "MeteoSingleDayFragment_DailyForecastResponse";
    private static final String ARG_Position = "MeteoSingleDayFragment_Position";
    private static final String ARG_RetrofitUrl = "MeteoSingleDayFragment_RetrofitUrl";
    private static final String ARG_Credits = "MeteoFragment_Credits";

    private RetrofitUrl mRetrofitUrl;
    private DailyForecastResponse mDailyForecastResponse;
    /**
     * Sent back in the bus event, so that a listener can tell which day the fetched response
     * belongs to.
     */
    private Integer mPosition;

    /**
     * Stays null when a response was supplied up front; onStart and onStop check for null before
     * using it.
     */
    private SpiceManager mSpiceManagerUncached;

    private Typeface mTypeFace;

    private LinearLayout mDailyForecastContainer;
    private String mCreditLine;

    private View mView;

    /**
     * Fetch path: no response is stored, so onCreateView will build the spice manager and request
     * this URL. A null position throws NullPointerException when putInt auto-unboxes it.
     */
    public static MeteoSingleDayFragment newInstance(Integer position, RetrofitUrl baseRetrofitUrl, String credits) {
        MeteoSingleDayFragment fragment = new MeteoSingleDayFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_RetrofitUrl, baseRetrofitUrl);
        args.putInt(ARG_Position, position);
        args.putString(ARG_Credits, credits);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Preloaded path: the response is rendered directly, and no manager or network request is ever
     * created.
     */
    public static MeteoSingleDayFragment newInstance(Integer position, DailyForecastResponse dailyForecastResponse, String credits) {
        MeteoSingleDayFragment fragment = new MeteoSingleDayFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DailyForecastResponse, dailyForecastResponse);
        args.putInt(ARG_Position, position);
        args.putString(ARG_Credits, credits);
        fragment.setArguments(args);
        return fragment;
    }

    public MeteoSingleDayFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSerializable returns null for an absent key, so for instances built by either factory
        // exactly one of mRetrofitUrl and mDailyForecastResponse is non-null.
        if (getArguments() != null) {
            mRetrofitUrl = (RetrofitUrl) getArguments().getSerializable(ARG_RetrofitUrl);
            mDailyForecastResponse = (DailyForecastResponse) getArguments().getSerializable(ARG_DailyForecastResponse);
            mPosition = getArguments().getInt(ARG_Position);
            mCreditLine = getArguments().getString(ARG_Credits);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_single_daily_forecast, null);
        mDailyForecastContainer = (LinearLayout) mView.findViewById(R.id.daily_forecast_container);

        if(mDailyForecastResponse!=null) {
            loadUi(mDailyForecastResponse);
        } else {
            // The manager is built here rather than in onCreate, but it still exists before
            // onStart, which runs after onCreateView and starts it.
            mSpiceManagerUncached = new SpiceManager(RepubblicaUncachedSpiceService.class);
            // The listener is registered before the manager is started, because onStart comes
            // after this method.
            enqueMeteoSingleDayRequest();
        }
        SynTextView credit =  (SynTextView)mView.findViewById(R.id.meteo_credit);
        LinearLayout creditContainer = (LinearLayout) mView.findViewById(R.id.meteo_credit_container);
        // A null or empty credit line hides the whole credit container. Otherwise the line is
        // rendered as HTML.
        if (TextUtils.isEmpty(mCreditLine) == true) {
            creditContainer.setVisibility(View.GONE);
        }
        else {
            creditContainer.setVisibility(View.VISIBLE);
            credit.setText(Html.fromHtml(mCreditLine));
        }
        return mView;
    }

    @Override public void onSaveInstanceState(final Bundle outState) {
        // Writes whatever response is currently held, null included, under the same key that the
        // arguments use.
        outState.putSerializable(ARG_DailyForecastResponse, mDailyForecastResponse);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the manager only while a fetch is still needed. With a preloaded response the
        // manager is null and this is skipped.
        if(mDailyForecastResponse==null && mSpiceManagerUncached!=null) {
            mSpiceManagerUncached.start(mContext);
        }
    }

    @Override
    public void onStop(){
        // Stopped whenever it was started, even if a response has arrived since onStart.
        if(mSpiceManagerUncached!=null && mSpiceManagerUncached.isStarted()) {
            mSpiceManagerUncached.shouldStop();
        }
        super.onStop();
    }

    private void enqueMeteoSingleDayRequest() {
        // The cache key is the URL hash. RoboSpice attaches the listener to an in-flight request
        // with that key; if there is none, it calls onRequestNotFound, which executes a new
        // request under the same key.
        mSpiceManagerUncached.addListenerIfPending(DailyForecastResponse.class, Functions.generateUrlHashCode(mRetrofitUrl), new DailyForecastRequestListener(mRetrofitUrl));
    }

    private void loadUi(DailyForecastResponse response) {
        // The font comes from the host activity. A failed cast or any other exception leaves it
        // null, and the rows keep their default fonts.
        Typeface typeFace=null;

        try {
            typeFace = ((RepubblicaFirstLevelDrawerActivity)getActivity()).getTypeFace();
        } catch (Exception e) {typeFace=null;}

        // Marks the first row, the only one whose detail panel starts visible.
        Boolean firstTime = true;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        //per ogni previsione
        for (Forecast forecast : response.getForecastList()) {

            View timeSliceForecastMeteo = inflater.inflate(R.layout.fragment_time_slice_forecast_meteo, null);

            TextView cityNameTxt = (TextView) timeSliceForecastMeteo.findViewById(R.id.city_name);
            TextView temperatureTxt = (TextView) timeSliceForecastMeteo.findViewById(R.id.temperature);
            TextView temperatureDescrTxt = (TextView) timeSliceForecastMeteo.findViewById(R.id.temperature_descr);
            TextView windValueTxt = (TextView) timeSliceForecastMeteo.findViewById(R.id.wind_value);
            TextView pressureValueTxt = (TextView) timeSliceForecastMeteo.findViewById(R.id.pressure_value);
            TextView humidityValueTxt = (TextView) timeSliceForecastMeteo.findViewById(R.id.humidity_value);
            TextView rainingValueTxt = (TextView) timeSliceForecastMeteo.findViewById(R.id.raining_value);
            TextView temperatureValueTxt = (TextView) timeSliceForecastMeteo.findViewById(R.id.temperature_value);
            TextView temperatureInlineTxt = (TextView) timeSliceForecastMeteo.findViewById(R.id.temperature_inline);
            TextView temperatureDescrInlineTxt = (TextView) timeSliceForecastMeteo.findViewById(R.id.temperature_descr_inline);

            if (typeFace != null){
                cityNameTxt.setTypeface(typeFace);
                temperatureTxt.setTypeface(typeFace);
                temperatureDescrTxt.setTypeface(typeFace);
                windValueTxt.setTypeface(typeFace);
                pressureValueTxt.setTypeface(typeFace);
                humidityValueTxt.setTypeface(typeFace);
                rainingValueTxt.setTypeface(typeFace);
                temperatureValueTxt.setTypeface(typeFace);
                temperatureInlineTxt.setTypeface(typeFace);
                temperatureDescrInlineTxt.setTypeface(typeFace);
            }

            // The city name comes from the response, not from the forecast, so every row shows the
            // same name.
            cityNameTxt.setText(response.nome);

            //metto visibile il dock nel singolo slot della giornata
            if(firstTime) {
                ((LinearLayout)timeSliceForecastMeteo.findViewById(R.id.detailContaniner)).setVisibility(View.VISIBLE);
                firstTime=false;
            } else {
                ((LinearLayout)timeSliceForecastMeteo.findViewById(R.id.detailContaniner)).setVisibility(View.GONE);
            }

            // A row whose forDate contains "06:00:00" hides its top separator; every other row
            // shows one.
            if(forecast.forDate.contains("06:00:00")) {
                timeSliceForecastMeteo.findViewById(R.id.top_separator).setVisibility(View.GONE);
            } else {
                timeSliceForecastMeteo.findViewById(R.id.top_separator).setVisibility(View.VISIBLE);
            }

            //temperatura
            temperatureTxt.setText(forecast.temp + "\u00B0C");

            //immagine previsione
            try {
                // The resource name is "meteo_" followed by forecast.icons, so an icons value x
                // looks up drawable meteo_x. An unknown name makes getIdentifier return 0,
                // getDrawable then throws, and the catch clears the image.
                Drawable d = mContext.getResources().getDrawable(mContext.getResources().getIdentifier("meteo_" + forecast.icons, "drawable", mContext.getPackageName()));
                if(d!=null) {
                    ((ImageView) timeSliceForecastMeteo.findViewById(R.id.img_meteo)).setImageDrawable(d);
                } else {
                    ((ImageView) timeSliceForecastMeteo.findViewById(R.id.img_meteo)).setImageDrawable(null);
                }
            } catch (Exception e) {
                ((ImageView) timeSliceForecastMeteo.findViewById(R.id.img_meteo)).setImageDrawable(null);
            }


            //descrizione temperatura
            temperatureDescrTxt.setText(forecast.desc);

            //vento: forza + direzione
            windValueTxt.setText(forecast.windforce + "Km/h, " + forecast.winddir );

            //press
            pressureValueTxt.setText(forecast.press + "hPa");

            //umidita
            humidityValueTxt.setText(forecast.umidity + "%");

            //pioggia descr
            rainingValueTxt.setText(forecast.pioggia);

            //temperatura percepita
            temperatureValueTxt.setText(forecast.tperc + "\u00B0C");

            //momento della giornata
            String descr = "";
            // The time-of-day label is chosen by substring. For example, a forDate containing
            // "12:00:00" with temp 18 shows "Pomeriggio 18°C". A forDate matching none of these
            // shows only "18°C".
            if(forecast.forDate.contains("06:00:00")) {
                descr = "Mattino ";
            } else if(forecast.forDate.contains("12:00:00")) {
                descr = "Pomeriggio ";
            } else if(forecast.forDate.contains("18:00:00")) {
                descr = "Sera ";
            } else if(forecast.forDate.contains("24:00:00")) {
                descr = "Notte ";
            }
            temperatureInlineTxt.setText(descr + forecast.temp + "\u00B0C");

            //img sola riga
            try {
                ((ImageView) timeSliceForecastMeteo.findViewById(R.id.img_meteo_inline)).setImageDrawable(mContext.getResources().getDrawable(mContext.getResources().getIdentifier("meteo_" + forecast.icons, "drawable", mContext.getPackageName())));
            } catch (Exception e) {
                ((ImageView) timeSliceForecastMeteo.findViewById(R.id.img_meteo_inline)).setImageDrawable(null);
            }

            //descr sola riga
            temperatureDescrInlineTxt.setText(forecast.desc);

            ((LinearLayout)timeSliceForecastMeteo.findViewById(R.id.infoContainer)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //seleziono solo il dock del click
                    LinearLayout thisLayout =
                            (LinearLayout)((View)v.getParent()).findViewById(R.id.detailContaniner);

                    // The clicked view's parent is the row, so this toggles only the panel that
                    // belongs to that row.
                    if(thisLayout.getVisibility()==View.VISIBLE) {
                        thisLayout.setVisibility(View.GONE);
                    } else {
                        thisLayout.setVisibility(View.VISIBLE);
                    }

                    // Closes the panel of every other row, so at most one panel is open at a time.
                    // Each child of the container is expected to contain a detailContaniner.
                    int childcount = mDailyForecastContainer.getChildCount();
                    for(int i = 0; i<childcount; i++) {
                        View currentView = mDailyForecastContainer.getChildAt(i);
                        LinearLayout ll = (LinearLayout)currentView.findViewById(R.id.detailContaniner);
                        if(ll!=thisLayout) {
                            ll.setVisibility(View.GONE);
                        }
                    }
                }
            });

            // The row is appended after any rows already in the container.
            mDailyForecastContainer.addView(timeSliceForecastMeteo);
        }
    }

    /**
     * A non-static inner class, so its callbacks write the fragment's fields and call loadUi
     * directly.
     */
    public class DailyForecastRequestListener implements PendingRequestListener<DailyForecastResponse> {

        @NotNull
        private final RetrofitUrl mUrl;

        public DailyForecastRequestListener(@NotNull RetrofitUrl url) {
            mUrl = url;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failure is only logged. No rows are added and the container stays empty.
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable DailyForecastResponse response) {
            if(response!=null) {
                // The response is stored before it is posted and rendered, so a later onStart will
                // not restart the manager and onSaveInstanceState will keep it. A null response
                // only logs.
                mDailyForecastResponse = response;
                //notifico altri listener per salvare la response se lo desiderano
                SynBusProvider.getBus().post(new ResponseDailyMeteoEventValue(mPosition, mDailyForecastResponse));
                loadUi(mDailyForecastResponse);
            } else {
                Log.e(this, "The request returned a null object");
            }
        }

        @Override
        public void onRequestNotFound() {
            //create and execute request
            DailyForecastRequest request = new DailyForecastRequest(mUrl);
            // Runs under the same URL hash key that addListenerIfPending used, with this same
            // listener. Later registrations for that URL therefore join this request.
            mSpiceManagerUncached.execute(request, Functions.generateUrlHashCode(mUrl), -1L, DailyForecastRequestListener.this);
        }
    }

}
