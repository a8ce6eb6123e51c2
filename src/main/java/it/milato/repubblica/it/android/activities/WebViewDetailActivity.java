/*
 * Shows one web page, taken from an intent extra, in the frame layout, placing the page fragment
 * at once in onCreate with no loading step or container lookup. Back presses go to the page's
 * history first, and the home button closes the activity.
 */
package it.milato.repubblica.it.android.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.fragments.details.DetailWebUrlFragment;

import org.jetbrains.annotations.NotNull;

public class WebViewDetailActivity extends RepubblicaBaseActivity {

    /**
     * Same key string as WebViewActivity.WEBVIEW_URL, so an intent built for either activity
     * carries its URL to the other.
     */
    public static final String DETAIL_WEBVIEW_URL = "webview_url";
    @NotNull
    private String mWebViewUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_frame);

        setCustomActionBarBackButton();

        // get the url set with the intent
        mWebViewUrl = getIntent().getStringExtra(DETAIL_WEBVIEW_URL);

        // Runs after setContentView so that R.id.content_frame, which onBackPressed looks up, is
        // already in the layout.
        replaceContentWithHistory(DetailWebUrlFragment.newInstance(mWebViewUrl));

    }

    @Override
    public void onBackPressed() {

        final FragmentManager fragmentManager = getSupportFragmentManager();

        if (fragmentManager.findFragmentById(R.id.content_frame) instanceof DetailWebUrlFragment) {
            DetailWebUrlFragment w = (DetailWebUrlFragment) fragmentManager.findFragmentById(R.id.content_frame);
            if (!w.goBackIfPossible())
                super.onBackPressed();
        } else
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The home button finishes this activity directly and reports the item as handled.
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
