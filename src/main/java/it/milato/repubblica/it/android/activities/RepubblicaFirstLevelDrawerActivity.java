/*
 * Runs the first-level drawer screen and hands almost every content decision to a retriever chosen
 * from the type stored in the launching intent, with HOME used when the intent has none. onCreate
 * may force a login, then reloadData builds a listener that relays results back to the base drawer
 * activity and resolves the retriever with both spice managers. The base-class hooks for container
 * completion, request queuing, overflow, ordering, service, home and premium flags forward to the
 * retriever, and several fall back to the superclass when it returns null. A new intent that
 * differs in filter or extras removes the home fragment, resets the shared loading state and
 * resolves a fresh retriever. The options menu wires a search action view either to a search list
 * screen or to a MeteoFragment, and the comune helpers query the retriever only when it is a
 * MeteoDataRetriever.
 */
package it.milato.repubblica.it.android.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.FirstLevelResolvers.BaseDataRetriever;
import it.milato.repubblica.it.android.activities.FirstLevelResolvers.DataRetrieverListenerInterface;
import it.milato.repubblica.it.android.activities.FirstLevelResolvers.FirstLevelDataResolver;
import it.milato.repubblica.it.android.activities.FirstLevelResolvers.MeteoDataRetriever;
import it.milato.repubblica.it.android.core.AnswersUtils;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.core.RequestHint;
import it.milato.repubblica.it.android.core.WebTrekkUtils;
import it.milato.repubblica.it.android.events.ArticleClickedEvent;
import it.milato.repubblica.it.android.fragments.MeteoFragment;
import it.milato.repubblica.it.android.fragments.details.DetailWebUrlFragment;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.meteo.Comune;
import it.milato.repubblica.it.android.spice.RequestHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepubblicaFirstLevelDrawerActivity extends RepubblicaBaseDrawerActivity {

    /**
     * Kept from onCreateOptionsMenu so getForecastForComune can find the meteo search item; it is
     * null until the menu has been created.
     */
    private Menu menu;
    /**
     * The relay listener calls back through this field; it is set at construction to this activity
     * and nothing here reassigns it.
     */
    public RepubblicaFirstLevelDrawerActivity instance = this;
    /**
     * Starts as HOME but is overwritten in reloadData from the intent before the retriever is
     * resolved.
     */
    private FirstLevelDataResolver.Type dataTypeToLoad = FirstLevelDataResolver.Type.HOME;

    /**
     * Replaced by reloadData on every create and every differing new intent; most overrides below
     * call it without a null check.
     */
    private BaseDataRetriever dataRetriever;
    @Override
    protected void onContainerRequestComplete() {
        // Passes the base class's loaded container to the retriever, which builds its own requests
        // from it.
        dataRetriever.onContainerRequestComplete(mContainer);
    }

    public Typeface getTypeFace() {return dataRetriever.getTypeFace();}

    /**
     * Shared-preferences key holding the version code for which a conversion was last reported;
     * when it is absent the read yields -1.
     */
    private static final String LAST_RECORDED_VERSION_KEY = "last_recorded_app_version";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate, so any use of the flag during base setup already sees
        // false.
        upIndicatorVisible = false;
        super.onCreate(savedInstanceState);
        // When the application has not yet asked for the user profile, a login is forced, but
        // loading still proceeds in the same call.
        if(!RepubblicaApplication.getInstance().getRequestedUserProfile()) {
            forceLogin(false, null);
        }
        reloadData();
    }

    private DataRetrieverListenerInterface dataRetrieverListener;
    private void reloadData() {
        // Each callback goes through the instance field, which always refers to this activity. A
        // new listener is made on every reload, and only the newest one passes its callbacks on,
        // so late results of a retriever that was dropped do not reach the new one's screen.
        dataRetrieverListener = new DataRetrieverListenerInterface() {
            @Override
            public void addArticlesAndLoadList(Map<Homepage, List<Article>> articleMap) {
                if (this == dataRetrieverListener) instance.addArticlesAndLoadList(articleMap);
            }

            @Override
            public void hideLoading() {
                if (this == dataRetrieverListener) instance.hideLoading();
            }

            @Override
            public void showLoading() {
                if (this == dataRetrieverListener) instance.showLoading();
            }

            @Override
            public void setArticlesAreReady() {
                if (this == dataRetrieverListener) instance.setArticlesAreReady();
            }

            @Override
            public void addArticlesAndLoadListWithAdv(@NotNull Map<Homepage, List<Article>> articleMap, @Nullable Service serviceWithAdv) {
                if (this == dataRetrieverListener) instance.addArticlesAndLoadListWithAdv(articleMap, serviceWithAdv);
            }

            @Override
            public void setRequestIsReady(RequestHint requestIdentifier, RequestHandle<?> result) {
                if (this == dataRetrieverListener) instance.setRequestIsReady(requestIdentifier, result);
            }

            @Override
            public void setRequestsAreReady(RequestHint requestIdentifier, List<RequestHandle<?>> results) {
                if (this == dataRetrieverListener) instance.setRequestsAreReady(requestIdentifier, results);
            }

            @Override
            public void setOtherAsyncRequestsAreReady() {
                if (this == dataRetrieverListener) instance.setOtherAsyncRequestsAreReady();
            }
        };

        // An intent with no readable type gets HOME written into it and set back, so the read
        // below and later reads of getIntent() always find a type.
        if (FirstLevelDataResolver.Type.readFromIntent(getIntent()) == FirstLevelDataResolver.Type.NOT_FOUND) {
            Intent currentIntent = getIntent();
            FirstLevelDataResolver.Type.writeToIntent(currentIntent, FirstLevelDataResolver.Type.HOME);
            setIntent(currentIntent);
        }

        dataTypeToLoad = FirstLevelDataResolver.Type.readFromIntent(getIntent());
        // Fresh containers for section article lists and queued side requests are made before the
        // retriever is resolved, so it never sees data from a previous type.
        mSectionArticleListMap =  new HashMap<>();
        mOtherEnquedRequests = new Hashtable<>();
        dataRetriever = FirstLevelDataResolver.resolveForSection(getApplicationContext(), dataTypeToLoad, null, this, dataRetrieverListener, mSpiceManager, mSpiceManagerUncached);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Uses the current intent before super.onNewIntent runs. filterEquals matches action,
        // data, type, class and categories but ignores extras, so sameExtras is also needed;
        // reopening the same section with identical extras keeps the current screen and retriever.
        boolean isDifferentIntent = !(getIntent().filterEquals(intent) && sameExtras(getIntent().getExtras(), intent.getExtras()));
        super.onNewIntent(intent);
        if(isDifferentIntent) {
            clearHomeFragment();
            updateOnNewIntent();
        }
    }

    /**
     * Both null counts as equal and one null as unequal. Key sets must match exactly, then each
     * value is compared with equals. For example {k:"a"} against {k:"a", x:null} fails on the key
     * sets, while {k:"a"} against {k:"a"} passes. Values without their own equals, such as arrays,
     * match only when they are the same object.
     */
    private static boolean sameExtras(Bundle a, Bundle b) {
        if (a == null || b == null) return a == b;
        if (!a.keySet().equals(b.keySet())) return false;
        for (String key : a.keySet()) {
            Object va = a.get(key);
            Object vb = b.get(key);
            if (va == null ? vb != null : !va.equals(vb)) return false;
        }
        return true;
    }

    /**
     * Detaches the previous watcher before storing the new one, so a single watcher is attached at
     * a time. If the search field does not exist yet, the watcher is only stored, and
     * onPrepareOptionsMenu attaches it later.
     */
    public void setSearchTextListener(TextWatcher textListener){
        if(mSearchEditText != null && this.textListener != null) mSearchEditText.removeTextChangedListener(this.textListener);
        this.textListener = textListener;
        if(mSearchEditText != null) mSearchEditText.addTextChangedListener(textListener);
    }

    protected void clearHomeFragment(){
        FragmentManager fm=getSupportFragmentManager();
        Fragment fragment=fm.findFragmentByTag("homeFragment");
        if(fragment!=null) {
            // commit only schedules the removal, which is why the menu rebuild in
            // updateOnNewIntent is delayed.
            fm.beginTransaction().remove(fragment).commit();
        }
    }

    private void updateOnNewIntent() {
        if(dataRetriever != null) {
            // Detaching the old retriever's listeners first keeps its pending results from
            // arriving after the state below is reset.
            dataRetriever.removeAllListeners();
        }

        // The old map is emptied before being replaced, so any other holder of that map also sees
        // it empty.
        mSectionArticleListMap.clear();
        mSectionArticleListMap =  new HashMap<>();
        setIsNewFragment();
        // The drawer selection comes from the "drawer_item_key" extra and is null when the extra
        // is absent.
        mSelectedItemKey = getIntent().getStringExtra("drawer_item_key");
        mOtherEnquedRequests = new HashMap<>();
        // All three readiness flags go back to false so the next load starts from scratch rather
        // than reusing the earlier screen's state.
        mContainerIsReady = false;
        mArticlesAreReady = false;
        mUserAskedRefresh = false;
        updateDrawerMenu();
        // The new retriever is resolved from the updated intent at once, so that onResume, which
        // follows a new intent, loads the articles through it. The options menu is rebuilt 100 ms
        // later, once the fragment removal and the drawer update queued above have run.
        reloadData();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidateOptionsMenu();
            }
        }, 100);
    }


    public void forceReloadArticle() {
        loadArticles(true);
    }

    public void clearInterface(String tag){
        // Any exception from the lookup or the commit is swallowed, so a failed removal leaves the
        // fragment in place without an error.
        try{
            if(getSupportFragmentManager().findFragmentByTag(tag)!=null)
                getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag(tag)).commit();
        }catch (Exception e){
            // ignored
        }
    }

    @Override
    protected int getMaxItemsBeforeOverflow() {
        // A non-null value from the retriever overrides the superclass default; the retriever
        // getter is called twice, once to test and once to return. The two methods below follow
        // the same rule.
        return dataRetriever.getMaxItemsBeforeOverflow() != null ? dataRetriever.getMaxItemsBeforeOverflow() : super.getMaxItemsBeforeOverflow();
    }

    @Override
    @NotNull
    protected Set<Homepage> getOverflowSet() {
        return dataRetriever.getOverflowSet() != null ? dataRetriever.getOverflowSet() : super.getOverflowSet();
    }

    @Override
    @NotNull
    protected List<Homepage> getArticleOrder() {
        return dataRetriever.getArticleOrder() != null ? dataRetriever.getArticleOrder() : super.getArticleOrder();
    }

    @Override
    public boolean onArticleClick(ArticleClickedEvent event) {
        // A null result means the retriever did not handle the click and the base class decides.
        // Any non-null result counts as handled and returns true, whatever its value.
        return dataRetriever.onArticleClick(event) == null ? super.onArticleClick(event) : true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The registration request is queued on every resume until the application reports that
        // registration is done.
        if(!RepubblicaApplication.getInstance().checkRegistrationDone())
            enqueRegistrazioneRequest();

        // Paired with deactivateApp in onPause.
        AppEventsLogger.activateApp(this);

        RepubblicaApplication.getInstance().trackApplicationStart(this, 0);

        // The extra "vaschettaRplusflag" selects the source: true gives CARTACEO, and false or a
        // missing extra gives DIGITALE. The source is set before the retriever's section tracking
        // and resume run.
        boolean rplus = getIntent().getBooleanExtra("vaschettaRplusflag", false);
        if (rplus) {
            source = WebTrekkUtils.Source.CARTACEO;
        } else {
            source = WebTrekkUtils.Source.DIGITALE;
        }
        this.dataRetriever.trackSectionOpen();
        this.dataRetriever.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The retriever chooses the menu resource, so different section types get different items,
        // and onPrepareOptionsMenu wires only the search items that resource contains.
        getMenuInflater().inflate(dataRetriever.getOptionMenu(), menu);
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.dataRetriever.onPause();

        AppEventsLogger.deactivateApp(this);

        // Reports an AdWords conversion once for each newly installed app version
        SharedPreferences mPrefs = getSharedPreferences("AdWordsPrefs", 0);
        try {
            // Reports only when the installed version code is above the stored one. On a first run
            // the stored value is -1, so any version reports. With stored N and current N+1 it
            // reports and stores N+1, and the next pause skips because N+1 > N+1 is false.
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            final int currentAppVersion = pinfo.versionCode;
            final int lastRecordedAppVersion = mPrefs.getInt(LAST_RECORDED_VERSION_KEY, -1);

            if (currentAppVersion > lastRecordedAppVersion) {
                AdWordsConversionReporter.reportWithConversionId(getApplicationContext(),
                        "YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL", "0", true);
                SharedPreferences.Editor prefsEdit = mPrefs.edit();
                prefsEdit.putInt(LAST_RECORDED_VERSION_KEY, currentAppVersion);
                // commit writes synchronously, so the stored version is in place before the pause
                // finishes.
                prefsEdit.commit();
            }
        } catch(PackageManager.NameNotFoundException e) {
            // When the package lookup fails, nothing is reported or stored and only a warning is
            // logged.
            Log.w("MyApp", e.getMessage());
        }
    }

    /**
     * Points at the field inside whichever search action view was prepared last; if both search
     * items exist, the meteo one wins because it is assigned second.
     */
    private EditText mSearchEditText;
    /**
     * Kept across menu rebuilds so each newly prepared search field gets the current watcher
     * attached.
     */
    private TextWatcher textListener;
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu.findItem(R.id.menu_home_search_item) != null) {
            final MenuItem searchItem = menu.findItem(R.id.menu_home_search_item);
            // Focus and the keyboard are posted so they run after the action view has been
            // expanded. Collapsing clears the text, which also reaches any attached watcher.
            searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem arg0) {
                    mSearchEditText.post(new Runnable() {
                        @Override
                        public void run() {
                            mSearchEditText.requestFocus();
                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(mSearchEditText, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    mSearchEditText.setText("");
                    return true; // Return true to collapse action view
                }
            });

            // The action view layout must contain a view with id search, and that view must be an
            // EditText.
            mSearchEditText = (EditText) searchItem.getActionView().findViewById(R.id.search);

            // Removing before adding prevents a second registration when the same field is
            // prepared again.
            if(textListener != null) {
                mSearchEditText.removeTextChangedListener(textListener);
                mSearchEditText.addTextChangedListener(textListener);
            }

            mSearchEditText.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Index 2 in getCompoundDrawables is the right-hand drawable of the left, top,
                    // right, bottom array.
                    final int DRAWABLE_RIGHT = 2;

                    EditText edit = (EditText)v;
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        if(edit.getCompoundDrawables()[DRAWABLE_RIGHT] != null) {
                            // A press lands on the right icon when x is past width minus right
                            // padding minus icon width; with width 400, padding 16 and icon 48, a
                            // touch at x > 336 clears the text.
                            if(event.getX() > v.getWidth() - v.getPaddingRight() - edit.getCompoundDrawables()[DRAWABLE_RIGHT].getIntrinsicWidth()) {
                                edit.setText("");
                            }
                        }
                    }

                    // Every touch, not only presses, focuses the field and forces the keyboard
                    // open.
                    v.requestFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromInputMethod(v.getWindowToken(), 0);
                    imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);

                    // Returning false lets the EditText still handle the touch itself, for example
                    // to place the cursor.
                    return false;
                }

            });

            mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // The keyboard is hidden at once and again after a post, in case it is still
                    // showing once the current event has been handled.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        mSearchEditText.post(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
                            }
                        });

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
                        // The text is read before collapseActionView, because collapsing runs the
                        // collapse listener that empties the field.
                        String searchKeywords = mSearchEditText.getText().toString();
                        searchItem.collapseActionView();

                        AnswersUtils.logSearch(searchKeywords, AnswersUtils.SearchType.search);

                        // The keywords travel to SearchListActivity under the "searchKeywords"
                        // extra.
                        Intent intent = new Intent(RepubblicaFirstLevelDrawerActivity.this, SearchListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("searchKeywords", searchKeywords);
                        intent.putExtras(bundle);
                        startActivity(intent);

                        handled = true;
                    }
                    // Other editor actions return false so the default handling applies.
                    return handled;
                }
            });

            mSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    if (!hasFocus) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
                    }
                }
            });
        }

        // Same wiring as the home search, except that the search action opens no screen. It picks
        // item 0 of the MeteoFragment when that fragment is the current watcher, and it does not
        // collapse the view or read the text.
        if (menu.findItem(R.id.menu_meteo_search) != null) {
            final MenuItem searchItem = menu.findItem(R.id.menu_meteo_search);
            searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem arg0) {
                    mSearchEditText.post(new Runnable() {
                        @Override
                        public void run() {
                            mSearchEditText.requestFocus();
                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(mSearchEditText, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    mSearchEditText.setText("");
                    return true; // Return true to collapse action view
                }
            });

            mSearchEditText = (EditText) searchItem.getActionView().findViewById(R.id.search);
            if(textListener != null) {
                mSearchEditText.removeTextChangedListener(textListener);
                mSearchEditText.addTextChangedListener(textListener);
            }

            mSearchEditText.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final int DRAWABLE_RIGHT = 2;

                    EditText edit = (EditText)v;
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        if(edit.getCompoundDrawables()[DRAWABLE_RIGHT] != null) {
                            if(event.getX() > v.getWidth() - v.getPaddingRight() - edit.getCompoundDrawables()[DRAWABLE_RIGHT].getIntrinsicWidth()) {
                                if(edit != null) {
                                    edit.setText("");
                                }
                            }
                        }
                    }

                    v.requestFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromInputMethod(v.getWindowToken(), 0);
                    imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);

                    return false;
                }

            });

            mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        mSearchEditText.post(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
                            }
                        });

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
                        // Only a watcher that is a MeteoFragment receives the selection; any other
                        // watcher gets nothing here.
                        if(textListener instanceof MeteoFragment){
                            ((MeteoFragment)textListener).onItemClickListener(0);
                        }
                        handled = true;
                    }
                    return handled;
                }
            });

            mSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    if (!hasFocus) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
                    }
                }
            });
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Needs the options menu to exist and to contain the meteo search item. Collapsing it clears
     * the field, and the text is cleared again at the end whether or not a forecast was requested.
     */
    public void getForecastForComune(Comune comune) {
        final MenuItem searchItem = menu.findItem(R.id.menu_meteo_search);
        searchItem.collapseActionView();
        // A forecast is requested only when the retriever is a MeteoDataRetriever and a comune was
        // given.
        if(dataRetriever instanceof MeteoDataRetriever){
            if(comune != null)
                ((MeteoDataRetriever)dataRetriever).getForecastForComune(comune);
        }
        mSearchEditText.setText("");
    }

    /**
     * Returns an empty list when the retriever is not a MeteoDataRetriever. Results are sorted by
     * n ignoring case, then by prv ignoring case; two entries with equal n are ordered by prv
     * alone.
     */
    public ArrayList<Comune> getComuneListStartingWith(String comune) {
        ArrayList<Comune> response = new ArrayList<>();
        if(dataRetriever instanceof MeteoDataRetriever){
            response = ((MeteoDataRetriever)dataRetriever).getComuneListStartingWith(comune);
        }
        Collections.sort(response, new Comparator<Comune>(){
            @Override
            public int compare(Comune lhs, Comune rhs) {
                int result = lhs.n.compareToIgnoreCase(rhs.n);
                if(result == 0) result = lhs.prv.compareToIgnoreCase(rhs.prv);
                return result;
            }
        });
        return response;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        Bundle bundle;
        // Handle item selection
        switch (item.getItemId()) {
            // Refresh, profile and the two web pages are handled here and return true. The web
            // pages differ only in the "landing_url" value passed to ProfiloWebActivity, and any
            // other item goes to the base class.
            case R.id.menu_home_refresh_item:
                refreshArticles();
                break;
            case R.id.menu_home_profile_item:
                intent = new Intent(RepubblicaFirstLevelDrawerActivity.this, ProfiloActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_detail_subscription:
                bundle = new Bundle();
                intent = new Intent(this, ProfiloWebActivity.class);
                bundle.putString("landing_url", "INFO_SUBSCRIPTION_PAGE");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.menu_detail_login:
                bundle = new Bundle();
                intent = new Intent(this, ProfiloWebActivity.class);
                bundle.putString("landing_url", "PERSONAL_DATA_PAGE");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void enqueArticlesRequests() {
        // The retriever queues the article requests itself, using the container and both spice
        // managers.
        dataRetriever.enqueArticlesRequests(mContainer, mSpiceManager, mSpiceManagerUncached);
    }

    @Override
    protected void enqueOtherAsyncRequests() {
        dataRetriever.enqueOtherAsyncRequests();
    }

    @Override public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // When the content frame shows a DetailWebUrlFragment, back first steps back inside that
        // fragment, and normal back navigation runs only when it cannot go back further.
        if (fragmentManager.findFragmentById(R.id.content_frame) instanceof DetailWebUrlFragment) {
            DetailWebUrlFragment wuf = (DetailWebUrlFragment) fragmentManager.findFragmentById(R.id.content_frame);

            if (!wuf.goBackIfPossible())
                super.onBackPressed();
        }
        else super.onBackPressed();
    }

    @Override
    protected Service getService() {
        // Service, home and premium answers all come from the current retriever, so they change
        // when a new intent resolves a different type.
        return this.dataRetriever.getService();
    }

    @Override
    public boolean isHomePage() {
        return dataRetriever.isHomePage();
    }

    @Override
    public boolean isPremium() {
        return dataRetriever.isPremium();
    }
}
