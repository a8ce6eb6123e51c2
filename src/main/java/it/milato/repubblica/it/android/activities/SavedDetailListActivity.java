/*
 * Lists the saved articles in a SavedDetailListFragment, opens a tapped one in SavedDetailActivity
 * and deletes selected ones from the database. After each delete the fragment is replaced by a new
 * instance, so the list is rebuilt. The articles are marked ready directly after the base load
 * instead of waiting for a feed.
 */
package it.milato.repubblica.it.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.db.OrmHelper;
import it.milato.repubblica.it.android.fragments.SavedDetailListFragment;
import it.milato.repubblica.it.android.fragments.listeners.SavedDetailInteractionListener;
import it.milato.repubblica.it.android.models.detail.SavedDetail;

import java.util.List;

/**
 * Activity per la lista degli articoli salvati.
 */
@SuppressWarnings("ConstantConditions")
public class SavedDetailListActivity extends RepubblicaBaseDrawerActivity implements SavedDetailInteractionListener,SavedDetailListFragment.SavedDetailDeleteListener {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomActionBarBackButton();

        setTitle(getString(R.string.articoli_salvati));

        // Added with its TAG, the same tag used when the fragment is replaced after a delete.
        replaceContent(SavedDetailListFragment.newInstance(), SavedDetailListFragment.TAG);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean b;

        switch (item.getItemId()) {
            // Home finishes the activity rather than going to the base class.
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

    @Override
    public void onSavedDetailInteraction(SavedDetail item) {
        // The item travels as a Serializable extra under SavedDetailActivity.DETAIL_SavedDetail,
        // the key that activity reads back.
        final Bundle b = new Bundle();
        final Intent in = new Intent(this, SavedDetailActivity.class);
        b.putSerializable(SavedDetailActivity.DETAIL_SavedDetail, item);
        in.putExtras(b);
        this.startActivity(in);
    }

    /**
     * Recupero del singleton di riferimento per il database e forzare il delete
     */
    @Override
    public void deleteSelected(List<SavedDetail> list) {

        // Rows are deleted before the fragment is replaced, so the new fragment is created only
        // after the delete.
        OrmHelper dbHelp = OrmHelper.getInstance(this);
        dbHelp.deleteSavedArticles(list);
        replaceContent(SavedDetailListFragment.newInstance(), SavedDetailListFragment.TAG);
    }

    @Override
    protected void loadArticles(boolean requiresSpiceRequests) {
        // Articles are marked ready right after the base load, since this screen waits on no feed
        // request.
        super.loadArticles(requiresSpiceRequests);
        setArticlesAreReady();
    }

}
