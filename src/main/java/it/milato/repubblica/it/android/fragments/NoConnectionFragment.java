package it.milato.repubblica.it.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.RepubblicaBaseContainerActivity;
import it.zenvolio.library.fragments.SynBaseFragment;

/**
 * Offline view that the container activities put in the content frame, under TAG, when the
 * connection is lost; its button tries the loading again.
 */
public class NoConnectionFragment extends SynBaseFragment {

    public static final String TAG = "NoConnectionFragment";

    public static NoConnectionFragment newInstance() {
        return new NoConnectionFragment();
    }

    public NoConnectionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_connection, null);

        view.findViewById(R.id.retry_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts again from the login and container stage, as loadArticles does: when the
                // connection is back the host loads its content, which replaces this fragment;
                // when it is still missing the host stays offline and keeps this fragment.
                ((RepubblicaBaseContainerActivity) getActivity()).doLoginIfNeeded(true, null);
            }
        });
        return view;
    }
}
