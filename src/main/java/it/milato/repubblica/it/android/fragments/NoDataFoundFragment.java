/*
 * The message travels in the fragment's arguments, set by newInstance, so the system can rebuild
 * the fragment with it. onCreate reads it into mMessage and onCreateView puts it in the text view.
 */
package it.milato.repubblica.it.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.milato.repubblica.it.android.R;
import it.zenvolio.library.fragments.SynBaseFragment;

/**
 * Shows a message in place of a list that came back empty, e.g. a search with no results.
 */
public class NoDataFoundFragment extends SynBaseFragment {

    private static final String ARG_Message = "message";

    private String mMessage;

    public static NoDataFoundFragment newInstance(String message) {
        NoDataFoundFragment fragment = new NoDataFoundFragment();
        Bundle args = new Bundle();
        args.putString(ARG_Message, message);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The empty public constructor lets the system recreate the fragment; build it with
     * newInstance so the message is passed.
     */
    public NoDataFoundFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mMessage stays null, and setText(null) leaves the text view empty.
        if (getArguments() != null) {
            mMessage = getArguments().getString(ARG_Message);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_data_found, null);
        ((TextView) view.findViewById(R.id.message)).setText(mMessage);
        return view;
    }
}
