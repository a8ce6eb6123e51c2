/*
 * Shows a weather forecast as swipeable day pages under a tab strip, together with a suggestion
 * list for searching a town. The arguments carry the list of previsions, a base URL and a credit
 * line, and the pager adapter makes one page per prevision, titled either with the today string or
 * with the weekday name. The fragment registers itself as the host activity's search text
 * listener. Typing fills the suggestion list from the activity, and picking an entry asks the
 * activity for that comune's forecast. While resumed it listens on the event bus for daily
 * forecast responses and caches them by page position, so pages created later get the data itself
 * instead of a URL.
 */
package it.milato.repubblica.it.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.squareup.otto.Subscribe;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.MeteoActivity;
import it.milato.repubblica.it.android.activities.RepubblicaFirstLevelDrawerActivity;
import it.milato.repubblica.it.android.adapters.ComuneListAdapter;
import it.milato.repubblica.it.android.events.ResponseDailyMeteoEventValue;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.meteo.Comune;
import it.milato.repubblica.it.android.models.meteo.DailyForecastResponse;
import it.milato.repubblica.it.android.models.meteo.Prevision;
import it.milato.repubblica.it.android.models.meteo.PrevisionResponse;
import it.zenvolio.library.core.SynDateUtilities;
import it.zenvolio.library.fragments.SynBaseFragment;
import it.zenvolio.library.providers.SynBusProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeteoFragment extends SynBaseFragment implements TextWatcher {
    public static String TAG = "MeteoFragment";

    private static final String ARG_Credits = "MeteoFragment_Credits";
    private static final String ARG_Prevision = "MeteoFragment_Prevision";
    private static final String ARG_RetrofitUrl = "MeteoFragment_RetrofitUrl";

    private ViewPager pager;
    private MeteoPagerAdapter adapter;
    private PagerSlidingTabStrip tabs;

    /**
     * Set from the inflated view in onCreateView. The pager adapter's constructor reads it for the
     * today string, so it must be assigned before the adapter is built.
     */
    private Context mContext;

    private RetrofitUrl mBaseRetrofitUrl;
    private PrevisionResponse mPrevisionResponse;

    private ComuneListAdapter suggestionsAdapter;

    private RelativeLayout suggestionsContainer;

    private String mCreditLine;

    public static MeteoFragment newInstance(PrevisionResponse previsionResponse, RetrofitUrl baseRetrofitUrl, String creditLine) {
        MeteoFragment fragment = new MeteoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_Prevision, previsionResponse);
        args.putSerializable(ARG_RetrofitUrl, baseRetrofitUrl);
        args.putString(ARG_Credits, creditLine);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPrevisionResponse = (PrevisionResponse) getArguments().getSerializable(ARG_Prevision);
            mBaseRetrofitUrl = (RetrofitUrl) getArguments().getSerializable(ARG_RetrofitUrl);
            mCreditLine = getArguments().getString(ARG_Credits);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_meteo, null);

        // Only these two activity types are handled; under any other host no search listener is
        // set and the suggestions never appear.
        if (getActivity() instanceof MeteoActivity) {
            ((MeteoActivity) getActivity()).setSearchTextListener(this);
        } else if (getActivity() instanceof RepubblicaFirstLevelDrawerActivity) {
            ((RepubblicaFirstLevelDrawerActivity) getActivity()).setSearchTextListener(this);
        }

        mContext = view.getContext();

        // Initialize the ViewPager and set an adapter
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        pager = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager is used because the day pages are nested inside this
        // fragment.
        adapter = new MeteoPagerAdapter(getChildFragmentManager(), mPrevisionResponse, mBaseRetrofitUrl);
        pager.setAdapter(adapter);

        // Bind the tabs to the ViewPager
        tabs.setViewPager(pager);

        tabs.setIndicatorColor(0xFF037DBD);

        suggestionsContainer = (RelativeLayout) view.findViewById(R.id.suggestedLocationsContainer);

        ListView suggestionsList = (ListView) suggestionsContainer.findViewById(R.id.suggestedLocations);
        suggestionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the items most recently set on suggestionsAdapter in
                // onTextChanged.
                Comune selectedComune = (Comune) suggestionsAdapter.getItem(position);
                if (getActivity() instanceof MeteoActivity) {
                    ((MeteoActivity) getActivity()).getForecastForComune(selectedComune);
                } else if (getActivity() instanceof RepubblicaFirstLevelDrawerActivity) {
                    ((RepubblicaFirstLevelDrawerActivity) getActivity()).getForecastForComune(selectedComune);
                }
            }
        });


        // The click listener above reads suggestionsAdapter only when a click happens, so creating
        // the adapter after it is fine.
        suggestionsAdapter = new ComuneListAdapter(getContext());
        suggestionsList.setAdapter(suggestionsAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration here and unregistration in onPause keep bus events limited to the time the
        // fragment is resumed.
        SynBusProvider.getBus().register(this);
    }

    @Override
    public void onPause() {
        SynBusProvider.getBus().unregister(this);
        super.onPause();
    }

    @Subscribe
    public void responseComputed(ResponseDailyMeteoEventValue event) {
        // Caches the response under its page position. Only pages that getItem creates afterwards
        // use it; pages the pager already holds keep their URL-based setup.
        adapter.putCachedData(event.position, event.response);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (getActivity() instanceof MeteoActivity || getActivity() instanceof RepubblicaFirstLevelDrawerActivity) {
            // Non-empty text shows the list with matches, and clearing the text hides it again.
            if (s.length() > 0) {
                suggestionsContainer.setVisibility(View.VISIBLE);
                ArrayList<Comune> result = new ArrayList<>();
                if (getActivity() instanceof MeteoActivity) {
                    result = ((MeteoActivity) getActivity()).getComuneListStartingWith(s.toString());
                } else if (getActivity() instanceof RepubblicaFirstLevelDrawerActivity) {
                    result = ((RepubblicaFirstLevelDrawerActivity) getActivity()).getComuneListStartingWith(s.toString());
                }
                // The list is replaced on every change, so it always reflects only the latest
                // text.
                suggestionsAdapter.setItems(result);
                if (result.size() > 0) {
                }
            } else {
                suggestionsContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Makes the same forecast request as the list's click listener, for a caller that holds a
     * position.
     */
    public void onItemClickListener(int position) {
        Comune selectedComune = (Comune) suggestionsAdapter.getItem(position);
        if (getActivity() instanceof MeteoActivity) {
            ((MeteoActivity) getActivity()).getForecastForComune(selectedComune);
        } else if (getActivity() instanceof RepubblicaFirstLevelDrawerActivity) {
            ((RepubblicaFirstLevelDrawerActivity) getActivity()).getForecastForComune(selectedComune);
        }
    }

    /**
     * The {@link FragmentPagerAdapter} showing one forecast page per day.
     * Page titles are provided by {@link #getPageTitle(int)}.
     */
    public class MeteoPagerAdapter extends FragmentPagerAdapter {
        /**
         * Daily forecasts received over the bus, keyed by page position.
         */
        Map<Integer, DailyForecastResponse> cachedData = new HashMap<>();

        /**
         * The titles to be displayed on the pager sliding strip
         */
        private final List<String> titles = new ArrayList<>();
        PrevisionResponse previsionResponse;
        RetrofitUrl baseRetrofitUrl;

        public MeteoPagerAdapter(FragmentManager fm, PrevisionResponse previsionResponse, RetrofitUrl baseRetrofitUrl) {
            super(fm);
            this.previsionResponse = previsionResponse;
            this.baseRetrofitUrl = baseRetrofitUrl;

            // A prevision whose forTime equals today's date in yyyy-MM-dd form (compared ignoring
            // case) is titled with the today string. Any other forTime is parsed as yyyy-MM-dd and
            // shown as its upper-cased full weekday name.
            String todayInYYYYMMDDFormat = SynDateUtilities.convertDateToString(new Date(), "yyyy-MM-dd");
            for (Prevision singlePrevision : previsionResponse.getPrevisionList()) {
                String titleItem = todayInYYYYMMDDFormat.equalsIgnoreCase(singlePrevision.forTime) ? mContext.getString(R.string.today) : SynDateUtilities.convertDateToString(SynDateUtilities.convertStringToDate(singlePrevision.forTime, "yyyy-MM-dd"), "EEEE").toUpperCase();
                titles.add(titleItem);
            }

        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Title indices line up with the prevision list, since both come from the same loop.
            return titles.get(position);
        }

        @Override
        public int getCount() {
            // The page count is the number of previsions in the response.
            return titles.size();
        }

        @Override
        public Fragment getItem(int position) {
            final Fragment result;
            // A cached response lets the page start with its data and skip building a URL.
            DailyForecastResponse cachedDailyForecastResponse = cachedData.get(position);

            if (cachedDailyForecastResponse != null) {
                result = MeteoSingleDayFragment.newInstance(position, cachedDailyForecastResponse, mCreditLine);
            } else {
                Prevision previsionForCurrentPager = previsionResponse.getPrevisionList().get(position);
                // The page URL joins the base URL and the prevision's data file with a slash; the
                // day fragment receives it already parsed.
                String dataUrl = baseRetrofitUrl.baseUrl + "/" + previsionForCurrentPager.dataFile;

                result = MeteoSingleDayFragment.newInstance(position, RetrofitUrl.parseFrom(dataUrl), mCreditLine);
            }

            return result;
        }

        public void putCachedData(Integer position, DailyForecastResponse response) {
            cachedData.put(position, response);
        }
    }

}
