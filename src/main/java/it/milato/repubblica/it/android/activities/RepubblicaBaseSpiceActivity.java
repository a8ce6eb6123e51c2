/*
 * Starts both SpiceManagers when the activity becomes visible and asks them to stop when it is
 * hidden. Each call is guarded by isStarted, so a manager is never started twice. Subclasses must
 * assign both fields before onStart runs.
 */
package it.milato.repubblica.it.android.activities;

import com.octo.android.robospice.SpiceManager;

import de.akquinet.android.androlog.Log;

public class RepubblicaBaseSpiceActivity extends RepubblicaBaseActivity {

    protected SpiceManager mSpiceManager;
    protected SpiceManager mSpiceManagerUncached;



    @Override
    public void onStart() {
        super.onStart();
        Log.i(this, ".onStart");
        if (!mSpiceManager.isStarted())
            mSpiceManager.start(this);
        if (!mSpiceManagerUncached.isStarted())
            mSpiceManagerUncached.start(this);
    }

    @Override
    public void onStop() {
        Log.i(this, ".onStop");
        if (mSpiceManager.isStarted())
            mSpiceManager.shouldStop();
        if (mSpiceManagerUncached.isStarted())
            mSpiceManagerUncached.shouldStop();
        super.onStop();
    }
}
