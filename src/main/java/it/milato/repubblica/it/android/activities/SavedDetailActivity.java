/*
 * Shows one saved article by handing the SavedDetail passed in the intent under DETAIL_SavedDetail
 * to a DetailArticleFragment, with the home button closing the screen.
 */
package it.milato.repubblica.it.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.fragments.DetailArticleFragment;
import it.milato.repubblica.it.android.fragments.listeners.DetailInteractionListener;
import it.milato.repubblica.it.android.models.detail.SavedDetail;
import it.milato.repubblica.it.android.models.display.Article;

import org.jetbrains.annotations.Nullable;

public class SavedDetailActivity extends RepubblicaBaseActivity implements DetailInteractionListener {

    /**
     * Extra key under which the caller puts the Serializable SavedDetail; SavedDetailListActivity
     * uses it when opening this screen.
     */
    public static final String DETAIL_SavedDetail = "detail_saved_detail";
    @Nullable SavedDetail mSavedDetail;
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        setCustomActionBarBackButton();
        getActionBar().setTitle("");
        final Intent in = getIntent();

        // With no intent, or no saved detail under the key, the frame stays empty under the blank
        // title.
        if (in != null){
            mSavedDetail= (SavedDetail) in.getSerializableExtra(DETAIL_SavedDetail);

            if (mSavedDetail!=null)
                replaceContentWithHistory(DetailArticleFragment.newInstance(mSavedDetail));
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean b;
        switch (item.getItemId()) {
            // Home closes this screen instead of being passed to the base class.
            case android.R.id.home:
                finish();
                b = true;
                break;
            default:
                b = super.onOptionsItemSelected(item);
                break;
        }
        return b;
    }

    /**
     * The detail interaction callbacks are accepted but ignored, so interactions reported by the
     * fragment have no effect here.
     */
    @Override
    public void onDetailInteraction(final String url) {
        // Nessuna azione
    }

    @Override
    public void onDetailInteraction(final Article article) {
        // Nessuna azione
    }

    @Override
    public void onChangeActivityTitle(final String title) {
        // Nessuna azione
    }

}
