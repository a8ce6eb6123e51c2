/*
 * Shows the horoscope detail for one zodiac sign passed in the launching Intent. The activity
 * reads the serialized Item and an optional title, and builds a referrer URL from the "oroscopo"
 * service's detail URL. It then hands both to an OroscopoDetailFragment, and marks articles ready
 * as soon as loading is asked for, since the content arrives with the Intent.
 */
package it.milato.repubblica.it.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.core.WebTrekkUtils;
import it.milato.repubblica.it.android.fragments.OroscopoDetailFragment;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.rss.Item;

import org.jetbrains.annotations.Nullable;

public class OroscopoDetailActivity extends RepubblicaBaseDrawerActivity {

    public static final String ARG_SEGNO_ZODIACALE = "segno_zodiacale";
    public static final String ARG_TITOLO = "titolo";
    @Nullable
    Item mItem = null;
    String mReferrerUrl = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomActionBarBackButton();
        Intent i = getIntent();
        mItem = (Item) i.getSerializableExtra(ARG_SEGNO_ZODIACALE);
        if (mItem != null && getService() != null && !TextUtils.isEmpty(getService().getDetailUrl()))
            mReferrerUrl = getService().getDetailUrl().replace("[SIGN]", mItem.title.toLowerCase());

        String title = i.getStringExtra(ARG_TITOLO);
        if (title != null)
            setTitle(title);
        else
            setTitle("Oroscopo");
        // Without an item in the Intent no fragment is placed, leaving the content area empty.
        if (mItem != null)
            replaceContent(OroscopoDetailFragment.newInstance(mItem, mReferrerUrl));
    }

    @Override
    protected void loadArticles(boolean force) {
        super.loadArticles(force);
        // No network load is needed, so articles are flagged ready right after the base class has
        // run.
        setArticlesAreReady();
    }

    @Override
    protected Service getService() {
        // Refreshes mContainer from the application on every call, because onCreate calls this
        // before any container request could have completed.
        mContainer = RepubblicaApplication.getInstance().getContainer();
        return Functions.getServiceByUniqueKey(mContainer, "oroscopo");
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    private void trackOroscopo() {
        WebTrekkUtils.trackAction(this,
                WebTrekkUtils.getAperturaSegnoZodiacale(this,
                        WebTrekkUtils.Source.DIGITALE,
                        mRepubblicaAnalyticsSection),
                WebTrekkUtils.getParametersWitnCK10AsLogged(this, mRepubblicaAnalyticsSender));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar back button closes the activity instead of navigating up through
                // the drawer.
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
