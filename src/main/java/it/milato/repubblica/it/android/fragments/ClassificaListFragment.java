/*
 * Shows the parent list screen with a championship spinner header and a title that carries the
 * current round label. The championship is passed through the arguments bundle, read in onCreate
 * and preselected in onCreateView. A user pick is posted as a ChampionshipChangedEvent on the
 * shared bus. A GiornataCorrenteChangedEvent from the bus rewrites the header title, but only
 * after onCreateView has stored the header in mCustomView.
 */
package it.milato.repubblica.it.android.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.events.ChampionshipChangedEvent;
import it.milato.repubblica.it.android.events.GiornataCorrenteChangedEvent;
import it.milato.repubblica.it.android.models.display.ArticleList;
import it.milato.repubblica.it.android.models.sport.Championship;
import it.zenvolio.library.providers.SynBusProvider;

import org.jetbrains.annotations.NotNull;

public class ClassificaListFragment extends HomeFragment {

    private static final String ARG_ClassificaListFragment_Championship = "ARG_ClassificaListFragment_Championship";

    @NotNull
    private Championship mChampionshipToDisplay;

    @NotNull
    private Championship[] mChampionships;

    /**
     * Kept as a field because updateGiornata looks up the title inside it long after onCreateView
     * returns.
     */
    private View mCustomView;

    /**
     * Starts empty, and empty labels are filtered out before updateGiornata, so the first real
     * label always differs and gets applied.
     */
    private String mGiornata="";

    public static ClassificaListFragment newInstance(RepubblicaContext.Where repubblicaWhere, ArticleList pArticleList, Championship championshipToDisplay) {
        ClassificaListFragment fragment = new ClassificaListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ClassificaListFragment_Championship, championshipToDisplay);
        args.putSerializable("HomeFragment.articleList", pArticleList);
        args.putSerializable("HomeFragment.repubblicaWhere", repubblicaWhere);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built from Championship.values() like the adapter, so spinner positions and indexes here
        // line up.
        mChampionships=Championship.values();
        if (getArguments() != null) {
            mChampionshipToDisplay = (Championship) getArguments().getSerializable(ARG_ClassificaListFragment_Championship);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the parent's root view to be a LinearLayout; index 0 below then puts
        // the header above the parent's content.
        LinearLayout view = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);

        mCustomView = inflater.inflate(R.layout.header_classifica_list_frame, null);
        view.addView(mCustomView, 0);

        Spinner mChampionshipSpinner = (Spinner) mCustomView.findViewById(R.id.classifica_list_cmp_spinner);

        ArrayAdapter<Championship> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, Championship.values());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mChampionshipSpinner.setAdapter(adapter);
        // An ordinal doubles as the spinner row because the adapter follows declaration order:
        // ordinal 1 selects row 1.
        mChampionshipSpinner.setSelection(mChampionshipToDisplay.ordinal());

        mChampionshipSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // A position outside the array is ignored rather than indexed.
            if(position>-1 && position<mChampionships.length){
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

    @Subscribe
    public void giornataCorrenteChangedChosen(GiornataCorrenteChangedEvent pGiornataCorrenteChangedEvent) {
        // A null event or an empty label leaves the title unchanged.
        if (pGiornataCorrenteChangedEvent != null && !TextUtils.isEmpty(pGiornataCorrenteChangedEvent.giornata))
            updateGiornata(pGiornataCorrenteChangedEvent.giornata);
    }

    private void updateGiornata(String pGiornata) {
        // Rewrites only on change: if the label "5" arrives twice, the title becomes the resource
        // text plus " 5" once, and the second event does nothing.
        if(!mGiornata.equals(pGiornata)){
            ((TextView)mCustomView.findViewById(R.id.classifica_list_title)).setText(getResources().getString(R.string.classifica_list_title)+" "+pGiornata);
            mGiornata=pGiornata;
        }
    }
}
