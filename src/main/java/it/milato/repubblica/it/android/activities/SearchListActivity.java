/*
 * Runs a keyword search and shows the matching articles as a list. The keywords come from the
 * launching intent or from the search field in the action bar. Once the base class has the
 * container, onContainerRequestComplete finds the "search" service, sets the title and sends
 * tracking. enqueFeedRequest then gets the service feed with the keywords as query parameters.
 * FeedRequestListener passes that feed to ArticleMapRequestListener, which builds the article map
 * and shows either the list or a no-data fragment. mService and mSearchKeywords are shared by both
 * listeners.
 */
package it.milato.repubblica.it.android.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.KruxUtils;
import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.core.WebTrekkUtils;
import it.milato.repubblica.it.android.fragments.NoDataFoundFragment;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.home.Feed;
import it.milato.repubblica.it.android.spice.requests.ArticleMapSearchRequest;
import it.milato.repubblica.it.android.spice.requests.FeedRequest;
import it.milato.repubblica.it.android.utilities.Constants;
import it.milato.repubblica.it.android.utilities.Overflows;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SearchListActivity extends RepubblicaBaseDrawerActivity {




    private EditText mSearchEditText;
    /**
     * Null or empty until set from the intent or by doSearch; every request step checks it first.
     */
    @Nullable private String mSearchKeywords;
    /**
     * Resolved only in onContainerRequestComplete, so feed requests cannot start before the
     * container is loaded.
     */
    @Nullable private Service mService;


    /**
     * Resolves mService, then tracks only when keywords are present. If no service has the
     * "search" key, nothing is tracked and mService stays null, which makes enqueFeedRequest stop
     * with an error log.
     */
    @Override
    protected void onContainerRequestComplete() {
        mService = Functions.getServiceByUniqueKey(mContainer, "search");
        if (!TextUtils.isEmpty(mSearchKeywords)) {
            if (mService != null) {
                setLeftAlignedTitle(mService.section);

                KruxUtils.trackEvent(KruxUtils.Scope.APPSPECIFIC, mService.getTrackingId(), "lista_ricerca");

                // The second parameter joins the service key and the keywords. For example,
                // uniqueKey "search" and keywords "calcio" give "search_calcio".
                WebTrekkUtils.trackAction(
                        this,
                        WebTrekkUtils.getSearch(this, WebTrekkUtils.Source.DIGITALE, mService.getTrackingId()),
                        WebTrekkUtils.getParameterWithCK10AsLoggedAndCK13(this, mService.uniqueKey + "_" + mSearchKeywords, mSearchKeywords)
                );

            }


        } else {
            Log.e(this, "Tag is null. Can't process.");
        }
    }




    @Override
    protected void enqueArticlesRequests() {
        enqueFeedRequest();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // May be null when the extra is missing; the guard in onContainerRequestComplete handles
        // that case.
        mSearchKeywords = getIntent().getStringExtra("searchKeywords");


        // The list is entered from elsewhere, so the side drawer is turned off for this screen.
        disableDrawer();

        // The loading state stays on until an ArticleMap result arrives or a listener hides it on
        // an error.
        showLoading();

    }

    /**
     * Needs mService, a feed URL and non-empty keywords. If any is missing, an error is logged and
     * the loading state is hidden. A null result from parsing the URL silently skips the
     * request.
     */
    private void enqueFeedRequest() {
        if (mService != null && mService.sectionFeedUrl != null && !TextUtils.isEmpty(mSearchKeywords)) {

            RetrofitUrl url = RetrofitUrl.parseFrom(mService.sectionFeedUrl);

            // Builds the request parameters from the service with the search keywords put in as
            // the query.
            Map<String, String> params = Functions.getUrlMapReplacingQuery(mService, mSearchKeywords);


            if (url != null) {
                // First attaches to a request already running under the key built from the URL and
                // the parameters, for example one still in flight after a configuration change. If
                // none is found, the listener's onRequestNotFound starts a new one.
                mSpiceManager.addListenerIfPending(
                        Feed.class,
                        Functions.generateUrlHashCode(url, params),
                        new FeedRequestListener(
                                mService,
                                url,
                                params
                        )
                );
            }


        } else {
            Log.e(this, "Service is null. Can't process.");
            hideLoading();
        }
    }

    @NotNull
    @Override
    protected List<Homepage> getArticleOrder() {
        // Fixes the order of article groups that the base class uses when it lays out the loaded
        // map.
        return Constants.ORDER_FOR_VASCHETTA_ACTIVITY;
    }





    /**
     *
     * menu stuff
     *
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the activity. The search item is consumed here because its expanding action
        // view does the actual work.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.menu_search_find_item:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Also serves repeated searches typed in the action bar. It swaps the keywords before
     * enqueueing, so the new feed request and the later ArticleMapSearchRequest both see the new
     * query.
     */
    private void doSearch(String query) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        mSearchKeywords = query;
        showLoading();
        enqueFeedRequest();
    }



    /**
     * Called whenever the menu is prepared, so the listeners are attached again each time, and
     * mSearchEditText is re-read from the action view.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem searchItem = menu.findItem(R.id.menu_search_find_item);

        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Posted so that focus and the soft keyboard are requested after the expansion has
                // been handled.
                mSearchEditText.post(new Runnable() {
                    @Override
                    public void run() {
                        mSearchEditText.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(mSearchEditText, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing always clears the field, so a reopened search starts empty.
                mSearchEditText.setText("");
                return true;
            }
        });

        mSearchEditText = (EditText) searchItem.getActionView().findViewById(R.id.search);

        mSearchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right drawable. With width 500, right
                // padding 20 and a 48-wide icon, a press at x above 432 clears the text.
                EditText edit = (EditText) v;
                // Touch on the right drawable clears the text
                if (event.getAction() == MotionEvent.ACTION_DOWN
                    && edit.getCompoundDrawables()[2] != null
                    && event.getX() > (v.getWidth() - v.getPaddingRight() - edit.getCompoundDrawables()[2].getIntrinsicWidth())
                    && edit != null) {
                    edit.setText("");
                }
                v.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromInputMethod(v.getWindowToken(), 0);
                imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                // Returning false lets the EditText still handle the touch itself, for example to
                // place the cursor.
                return false;
            }
        });

        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyboard is hidden once right away and once more after the current
                    // message, since collapsing the action view can move focus.
                    mSearchEditText.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
                        }
                    });
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);

                    // Read before collapseActionView, because the collapse listener clears the
                    // field.
                    String query = mSearchEditText.getText().toString();

                    searchItem.collapseActionView();
                    doSearch(query);

                    handled = true;
                }
                return handled;
            }
        });
        mSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides the keyboard whenever the field loses focus, including when the action
                // view collapses.
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
                }
            }
        });

        return super.onPrepareOptionsMenu(menu);
    }



    @NotNull
    @Override
    protected Set<Homepage> getOverflowSet() {
        // Selects the set that keeps entries out of the overflow menu.
        return Overflows.OVERFLOW_NEVER;
    }




    /**
     *
     * Requests stuff
     *
     */


    public class FeedRequestListener implements PendingRequestListener<Feed> {

        /**
         * Held so that onRequestNotFound can rebuild exactly the request this listener was
         * registered for.
         */
        @NotNull private final Service mService;
        @NotNull private final RetrofitUrl mRetrofitUrl;
        @NotNull private final Map<String, String> mMapParameters;

        public FeedRequestListener(@NotNull Service service, @NotNull RetrofitUrl retrofitUrl, @NotNull Map<String, String> mapParameters) {
            this.mService = service;
            this.mRetrofitUrl = retrofitUrl;
            this.mMapParameters = mapParameters;
        }


        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request failed.", spiceException);
            // A toast is shown on failure and the loading state is hidden.
            Toast.makeText(SearchListActivity.this, R.string.error_connection_failure, Toast.LENGTH_SHORT).show();
            hideLoading();
        }

        @Override
        public void onRequestSuccess(@Nullable Feed feed) {
            if (feed != null) {
                // Looks for a pending ArticleMap request on the uncached manager. If none is
                // running, ArticleMapRequestListener.onRequestNotFound starts the search build
                // from this feed.
                mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, "model.articleMap.search", new ArticleMapRequestListener(getRepubblicaContext(), feed));
            } else {
                Log.e(this, "Feed (TagSearch) was null.");
                Toast.makeText(SearchListActivity.this, R.string.error_cantdownload_feed, Toast.LENGTH_SHORT).show();
                hideLoading();
            }
        }

        @Override
        public void onRequestNotFound() {
            FeedRequest request = new FeedRequest(mRetrofitUrl, mMapParameters);
            // Runs the feed request under a cache key derived from both the URL and the
            // parameters, so different keywords do not share a cached feed. A fresh listener with
            // the same values gets the result.
            mSpiceManager.execute(request, Functions.generateUrlHashCode(mRetrofitUrl, mMapParameters), -1L, new FeedRequestListener(mService, mRetrofitUrl, mMapParameters));
        }
    }



    /**
     * Turns a downloaded feed into an ArticleMap and decides between showing the article list and
     * showing the no-results fragment.
     */
    public class ArticleMapRequestListener implements PendingRequestListener<ArticleMap> {

        @NotNull private final RepubblicaContext mRepubblicaContext;
        @NotNull private final Feed mFeed;

        public ArticleMapRequestListener(@NotNull RepubblicaContext repubblicaContext, @NotNull Feed feed) {
            this.mRepubblicaContext = repubblicaContext;
            this.mFeed = feed;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            hideLoading();
            Log.e(this, "Request Error.", spiceException);
            Toast.makeText(SearchListActivity.this, R.string.error_cantdownload_conf, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRequestSuccess(@Nullable ArticleMap result) {
            if (result != null) {
                // An empty map counts as "no results": loading is hidden and a NoDataFoundFragment
                // replaces the content. Only a non-empty map marks the articles ready before
                // loading the list.
                if (result.map.size() > 0) {
                    setArticlesAreReady();
                    addArticlesAndLoadList(result.map);
                } else {
                    hideLoading();
                    replaceContent(NoDataFoundFragment.newInstance("Nessun risultato trovato"), "NoDataFoundFragment");
                }


            } else {
                Log.e(this, "The request returned a null object");
                Toast.makeText(SearchListActivity.this, R.string.error_cantparse_vaschetta, Toast.LENGTH_SHORT).show();
                hideLoading();
            }
        }

        @Override
        public void onRequestNotFound() {
            // Reads the activity's current service and keywords when the request runs.
            // Service.DEFAULT stands in if the service was never resolved.
            Service service = mService != null ? mService : Service.DEFAULT;
            ArticleMapSearchRequest request = new ArticleMapSearchRequest(mRepubblicaContext, service, mFeed, mSearchKeywords);
            // This listener receives the result, and the map is built for the keywords from the
            // latest doSearch call.
            mSpiceManagerUncached.execute(request, "model.articleMap.search", -1L, this);
        }
    }



}
