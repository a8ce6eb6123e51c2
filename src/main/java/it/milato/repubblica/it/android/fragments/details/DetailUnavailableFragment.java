package it.milato.repubblica.it.android.fragments.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.milato.repubblica.it.android.R;
import it.zenvolio.library.fragments.SynBaseFragment;

/**
 * Stands in for a part of the article that the app cannot show, telling the reader it is not
 * available.
 */
public class DetailUnavailableFragment extends SynBaseFragment {

    public static DetailUnavailableFragment newInstance() {
        return new DetailUnavailableFragment();
    }

    public DetailUnavailableFragment() {

    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_detail_unavailable, null);
    }

}
