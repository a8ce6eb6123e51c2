package it.milato.repubblica.it.android.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.milato.repubblica.it.android.R;

/**
 * Loading overlay that RepubblicaBaseActivity adds over the content frame with the framework
 * fragment manager while a screen waits for its data, and removes when the data is shown.
 */
public class LoadingFragment extends Fragment {

    public LoadingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loading, container, false);
    }
}
