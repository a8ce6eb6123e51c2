/*
 * Shows a web page, whose URL comes from the launching intent, in the drawer activity's content
 * frame. onCreate only reads the extras and shows loading; the page fragment is placed later, in
 * onContainerRequestComplete, once the container exists to look up the section title. Back presses
 * go to the page's own history first.
 */
package it.milato.repubblica.it.android.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.fragments.details.DetailWebUrlFragment;
import it.milato.repubblica.it.android.models.config.Service;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WebViewActivity extends RepubblicaBaseDrawerActivity {

    public static final String WEBVIEW_URL = "webview_url";
    @NotNull
    private String mWebViewUrl = "";

    @Nullable
    private String mServiceUniqueKey;

    @Override
    protected void onContainerRequestComplete() {

        hideLoading();

        // The "drawer_item_key" extra is optional; without it, or without a matching service in
        // the container, the action bar title is left unchanged.
        if (mServiceUniqueKey != null)
        {
            Service service = Functions.getServiceByUniqueKey(mContainer, mServiceUniqueKey);
            if (service != null)
                setCustomActionBarTitoloCentraleSezioniLeft(service.section);
        }

        replaceContentWithHistory(DetailWebUrlFragment.newInstance(mWebViewUrl));

        // Both readiness flags are set right after the fragment is placed, since this class starts
        // no requests of its own.
        setArticlesAreReady();
        setOtherAsyncRequestsAreReady();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCustomActionBarBackButton();

        showLoading();

        // get the url set with the intent
        mWebViewUrl = getIntent().getStringExtra(WEBVIEW_URL);
        mServiceUniqueKey = getIntent().getStringExtra("drawer_item_key");
    }

    @Override
    public void onBackPressed() {

        final FragmentManager fragmentManager = getSupportFragmentManager();

        if (fragmentManager.findFragmentById(R.id.content_frame) instanceof DetailWebUrlFragment) {
            DetailWebUrlFragment w = (DetailWebUrlFragment) fragmentManager.findFragmentById(R.id.content_frame);
            // Only when the fragment reports that it did not go back does normal activity back
            // handling run.
            if (!w.goBackIfPossible())
                super.onBackPressed();
        } else
            super.onBackPressed();
    }

}
