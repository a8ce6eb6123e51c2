/*
 * Hosts a ProfiloWebFragment that opens the URL from the "landing_url" extra, plus the source from
 * the "s" extra when present. The fragment is added only on a fresh start, because on recreation
 * the fragment manager restores it. Both onCreate and onNewIntent check whether the current intent
 * came from a push. If it did, notification 1 is cancelled and an application start is recorded.
 * Back presses first go back in the web fragment's own history.
 */
package it.milato.repubblica.it.android.activities;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.fragments.ProfiloWebFragment;

public class ProfiloWebActivity extends RepubblicaBaseDrawerActivity {

    public static final String LOGIN_PAGE = "LOGIN_PAGE";
    public static final String TERMS_CONDITION_PAGE = "TERMS_CONDITION_PAGE";
    public static final String PERSONAL_DATA_PAGE = "PERSONAL_DATA_PAGE";
    public static final String INFO_SUBSCRIPTION_PAGE = "INFO_SUBSCRIPTION_PAGE";
    /**
     * Intent extra holding the URL passed to the fragment. It may be absent, leaving mLandingPage
     * null.
     */
    public static final String LANDING_PAGE_KEY = "landing_url";


    private String mLandingPage;
    /**
     * Stays null unless the intent carries "s". That choice decides which newInstance overload is
     * used.
     */
    private String mSource = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        upIndicatorVisible = true;
        super.onCreate(savedInstanceState);


        setCustomActionBarIcon(R.drawable.ic_launcher);

        if(getIntent().hasExtra("s"))
        {
            mSource = getIntent().getStringExtra("s");
        }



        if(getIntent() != null)
        {
            mLandingPage = getIntent().getStringExtra(LANDING_PAGE_KEY);

        }

        // A restored activity skips this step, so the fragment is not added twice over the one the
        // fragment manager restores.
        if  (savedInstanceState == null) {

            if(mSource == null)
            {
                replaceContentWithHistory(ProfiloWebFragment.newInstance(mLandingPage));
            }
            else
            {
                replaceContentWithHistory(ProfiloWebFragment.newInstance(mLandingPage, mSource));
            }


        }


        trackAppOpen();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes trackAppOpen inspect the new intent, not the one that
        // first launched the activity.
        setIntent(intent);
        trackAppOpen();
    }

    private void trackAppOpen() {
        //ATTENZIONE CONTROLLO SE LANCIATA O SE RIPRISTINATA DA PUSH
        if(Functions.checkIfFromPush(getIntent()))
        {
            //Cancello la notifica e faccio il track dell'apertura
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Only the notification posted with id 1 is removed.
            notificationManager.cancel(1);

            RepubblicaApplication.getInstance().trackApplicationStart(getApplicationContext(),1);     // LAUNCHED BY PUSH
        }
    }


    @Override
    public void onBackPressed() {

        FragmentManager manager = getSupportFragmentManager();
        // goBackIfPossible returning false means the fragment could not go back, so the activity's
        // normal back runs.
        if(manager.findFragmentById(R.id.content_frame)
                instanceof ProfiloWebFragment)
        {
            //Retrieving it from manager
            ProfiloWebFragment w = (ProfiloWebFragment)manager.findFragmentById(R.id.content_frame);
            if(!w.goBackIfPossible())
            {
                //Se non si riesce a fare il back nella webview uso il back standard
                super.onBackPressed();
            }
        }
        else
        {
            super.onBackPressed();
        }

    }

    @Override
    protected void loadArticles(boolean showLoading) {

        super.loadArticles(showLoading);
        // Marks articles ready right after the base call, since this screen fetches none.
        setArticlesAreReady();

    }

}
