package it.zenvolio.library.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base fragment of the library: mContext holds the host it is attached to, set before the
 * onAttach(Activity) of subclasses runs and so before onCreateView.
 */
public class SynBaseFragment extends Fragment {

    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);
    }
}
