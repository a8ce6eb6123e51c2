/*
 * Shows the parent list screen with a championship spinner inserted as a header above it. The
 * championship arrives through the arguments bundle in newInstance, is read back in onCreate, and
 * preselects the spinner in onCreateView. Each pick the user makes is stored and posted as a
 * ChampionshipChangedEvent on the shared bus.
 */
package it.milato.repubblica.it.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.events.ChampionshipChangedEvent;
import it.milato.repubblica.it.android.models.display.ArticleList;
import it.milato.repubblica.it.android.models.sport.Championship;
import it.zenvolio.library.providers.SynBusProvider;

import org.jetbrains.annotations.NotNull;

public class CalendariListFragment extends HomeFragment {

    private static final String ARG_CalendariListFragment_Championship = "ARG_CalendariListFragment_Championship";

    @NotNull
    private Championship mChampionshipToDisplay;

    @NotNull
    private Championship[] mChampionships;

    /**
     * The championship goes under this class's own key, and the list and location go under the
     * HomeFragment-prefixed literal keys, so one bundle holds all three.
     */
    public static CalendariListFragment newInstance(RepubblicaContext.Where repubblicaWhere, ArticleList pArticleList, Championship championshipToDisplay) {
        CalendariListFragment fragment = new CalendariListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CalendariListFragment_Championship, championshipToDisplay);
        args.putSerializable("HomeFragment.articleList", pArticleList);
        args.putSerializable("HomeFragment.repubblicaWhere", repubblicaWhere);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same order as the adapter built in onCreateView, so a spinner position indexes this
        // array directly.
        mChampionships=Championship.values();

        if (getArguments() != null) {
            mChampionshipToDisplay = (Championship) getArguments().getSerializable(ARG_CalendariListFragment_Championship);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the parent's root view to be a LinearLayout; any other type throws
        // ClassCastException here.
        LinearLayout view = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);

        View mCustomView = inflater.inflate(R.layout.header_caledari_list_frame, null);
        // Index 0 places the header above the children the parent already added.
        view.addView(mCustomView, 0);

        Spinner mChampionshipSpinner = (Spinner) mCustomView.findViewById(R.id.calendari_list_cmp_spinner);

        ArrayAdapter<Championship> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, Championship.values());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mChampionshipSpinner.setAdapter(adapter);
        // The adapter lists Championship.values() in declaration order, so an ordinal is also a
        // spinner row: the constant with ordinal 2 sits at row 2.
        mChampionshipSpinner.setSelection(mChampionshipToDisplay.ordinal());
        mChampionshipSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The bounds check stops a position outside the array from indexing past
                // mChampionships.
                if (position > -1 && position < mChampionships.length) {
                    mChampionshipToDisplay = mChampionships[position];
                    SynBusProvider.getBus().post(new ChampionshipChangedEvent(mChampionshipToDisplay));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return view;
    }

}
