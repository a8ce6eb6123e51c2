/*
 * Displays one live text entry passed serialized in the arguments: onCreate reads it, and
 * onCreateView fills the hour, title and summary views from it.
 */
package it.milato.repubblica.it.android.fragments.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.models.detail.LiveTextualItem;
import it.zenvolio.library.core.SynDateUtilities;
import it.zenvolio.library.fragments.SynBaseFragment;

public class DetailLiveTextualFragment extends SynBaseFragment {
    private static final String ARG_LiveTextualItem = "LiveTextualItem";
    private LiveTextualItem mLiveTextualItem;

    public static DetailLiveTextualFragment newInstance(LiveTextualItem liveTextualItem) {
        DetailLiveTextualFragment fragment = new DetailLiveTextualFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_LiveTextualItem, liveTextualItem);
        fragment.setArguments(args);
        return fragment;
    }

    public DetailLiveTextualFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // onCreateView dereferences this item without a null check, so the fragment must be
            // created through newInstance with a non-null entry.
            mLiveTextualItem = (LiveTextualItem) getArguments().getSerializable(ARG_LiveTextualItem);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_detail_live_textual, null);

        TextView hourTv = (TextView) rootView.findViewById(R.id.hour_tv);
        // The time is parsed with a pattern whose Z is a quoted literal, then shown as hours and
        // minutes only, so a stamp with hour 9 and minute 5 reads 09:05.
        hourTv.setText(SynDateUtilities.convertDateToString(SynDateUtilities.convertStringToDate(mLiveTextualItem.time, "yyyy-MM-dd'T'HH:mm:ss'Z'"), "HH:mm"));

        TextView titleTv = (TextView) rootView.findViewById(R.id.title_tv);
        titleTv.setText(mLiveTextualItem.title);

        TextView summaryTv = (TextView) rootView.findViewById(R.id.summary_tv);
        summaryTv.setText(mLiveTextualItem.summary);

        return rootView;
    }
}
