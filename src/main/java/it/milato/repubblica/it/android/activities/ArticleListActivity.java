package it.milato.repubblica.it.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.ArticleList;

import org.jetbrains.annotations.Nullable;

/**
 * Shows the articles of an overflow box, handed over in the intent, as a list of their own; taps
 * open them as in every other list.
 */
public class ArticleListActivity extends RepubblicaBaseDrawerActivity {

    //Inbound intent keys
    static public final String INTENT_EXTRA_ARTICLES =              "articleList.articles";
    static public final String INTENT_EXTRA_TITLE =                 "articleList.title";
    static public final String INTENT_EXTRA_IS_HOMEPAGE =           "articleList.isHomepage";
    static public final String INTENT_EXTRA_SERVICE =               "articleList.service";

    @Nullable
    private ArticleList mArticleList;
    @Nullable
    private String mTitle;
    private boolean mIsHomepage;
    @Nullable
    private Service mService;

    @Override
    protected void onContainerRequestComplete() {
        if (mTitle != null) setCustomActionBarTitoloCentraleSezioniLeft(mTitle);
        trackSectionOpen();
    }

    /**
     * The service of the screen the list comes from, or the default one when none was passed.
     */
    @Override
    protected Service getService() {
        return mService != null ? mService : super.getService();
    }

    /**
     * The list was opened from the home page: it is then shown as the home shows its articles.
     */
    @Override
    public boolean isHomePage() {
        return mIsHomepage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setCustomActionBarBackButton();
        Intent intent = getIntent();
        mArticleList = (ArticleList) intent.getSerializableExtra(INTENT_EXTRA_ARTICLES);
        mTitle = intent.getStringExtra(INTENT_EXTRA_TITLE);
        mIsHomepage = intent.getBooleanExtra(INTENT_EXTRA_IS_HOMEPAGE, false);
        mService = (Service) intent.getSerializableExtra(INTENT_EXTRA_SERVICE);
    }

    /**
     * Nothing is downloaded: the articles came with the intent and are shown as they are.
     */
    @Override
    protected void enqueArticlesRequests() {
        if (mArticleList != null) {
            updateHomeFragment(getSupportFragmentManager().findFragmentByTag("homeFragment"), mArticleList.articles);
        }
        setArticlesAreReady();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_vaschetta, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
