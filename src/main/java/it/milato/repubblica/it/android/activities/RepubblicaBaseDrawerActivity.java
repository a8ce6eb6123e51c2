/*
 * Base activity that adds a side navigation drawer to the container activity. init builds the
 * drawer helper and a new MenuFragment. updateDrawerMenu then attaches the section map held by the
 * application, if it is already loaded, and onMenuItemReady passes it to the fragment and enables
 * the drawer. Menu callbacks close the drawer before starting the target activity, the action-bar
 * setup methods bind the sections button to toggle the drawer, and losing or regaining the
 * connection switches the menu fragment offline or back and disables or re-enables the drawer.
 * trackSectionOpen reports a section opening to WebTrekk, Krux and Answers, resolving the section
 * through a Krux lookup first when the service has a referrer URL.
 */
package it.milato.repubblica.it.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.core.AnswersUtils;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.KruxUtils;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.core.WebTrekkUtils;
import it.milato.repubblica.it.android.fragments.NoConnectionFragment;
import it.milato.repubblica.it.android.fragments.drawermenu.MenuFragment;
import it.milato.repubblica.it.android.models.drawermenu.DrawerMenuItem;
import it.milato.repubblica.it.android.models.krux.KruxManager;
import it.milato.repubblica.it.android.models.krux.model.KruxResponse;
import it.zenvolio.library.helpers.SynDrawerLayoutHelper;

public abstract class RepubblicaBaseDrawerActivity extends RepubblicaBaseContainerActivity implements MenuFragment.MenuInterface {

    private SynDrawerLayoutHelper mDrawerLayoutHelper;

    public MenuFragment mMenuFragment;

    protected boolean upIndicatorVisible = true;

    protected boolean trackSectionOpen = true;

    /**
     * Same sequence as onCreate(Bundle), but the caller chooses the flag passed to setupDrawer. It
     * calls the parent onCreate directly, so init and updateDrawerMenu run once rather than twice.
     */
    public void onCreate(Bundle savedInstanceState, Boolean disableDrawerToggle) {
        super.onCreate(savedInstanceState);
        init(disableDrawerToggle);
        updateDrawerMenu();
    }

    /**
     * Acts only when the application already holds the section map. Otherwise onMenuItemReady is
     * not called from here and the drawer stays as init left it. A missing selection key falls
     * back to "home".
     */
    protected void updateDrawerMenu() {
        // se è già stato recuperato il menu lo attacco
        if (((RepubblicaApplication) getApplication()).getDrawerMenuSectionMap() != null) {

            mMenuSections = ((RepubblicaApplication) getApplication()).getDrawerMenuSectionMap();

            if (mSelectedItemKey == null) mSelectedItemKey = "home";

            // The item is resolved before onMenuItemReady, which hands both the map and the
            // selected item to the fragment.
            mSelectedItem = getSelectedDrawerItem(mSelectedItemKey);
            onMenuItemReady();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default entry point passes true, which disables the drawer toggle.
        init(true);
        updateDrawerMenu();
    }

    /**
     * upIndicatorVisible is read here only once, so subclasses must set it before onCreate.
     * Changing it later still affects onOptionsItemSelected but not the helper.
     */
    protected void init(Boolean disableDrawerToggle) {
        mDrawerLayoutHelper = SynDrawerLayoutHelper.newInstance(this);
        mDrawerLayoutHelper.setUpIndicatorVisible(upIndicatorVisible);
        mDrawerLayoutHelper.setupDrawer(disableDrawerToggle);
        mMenuFragment = MenuFragment.newInstance();
        mDrawerLayoutHelper.setMenuFragment(mMenuFragment);
    }

    @Override
    public void onMenuItemClicked(DrawerMenuItem item) {
        // The drawer is closed first so it is not left open behind the new screen.
        mDrawerLayoutHelper.closeDrawer();
        Functions.openActivityFromMenuClick(this, item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the up indicator is shown, the home button finishes this activity. All other
        // items, and every item when the indicator is hidden, go to the parent handler.
        if (upIndicatorVisible) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    return true;
            }
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onLoginBtnClicked() {
        mDrawerLayoutHelper.closeDrawer();

        Intent intent = new Intent(this, ProfiloActivity.class);
        // CLEAR_TOP brings an existing ProfiloActivity in the task forward and removes the
        // activities above it, instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onSubscribeBtnClicked() {
        mDrawerLayoutHelper.closeDrawer();

        // Same close-then-navigate pattern as login, with a landing_url extra for the web profile
        // screen.
        Intent i = new Intent(this, ProfiloWebActivity.class);
        i.putExtra("landing_url", "INFO_SUBSCRIPTION_PAGE");
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    public void onSavedDetailBtnClicked() {
        mDrawerLayoutHelper.closeDrawer();
        Intent i = new Intent(this, SavedDetailListActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Any exception, such as a menu with fewer than two items, is swallowed so that
        // preparation still returns true and the menu is shown.
        try {
            // abilita il secondo elemento del menu se è presente il drawer laterale
            menu.getItem(1).setEnabled(findViewById(R.id.maindrawer) instanceof DrawerLayout);
        } catch (Exception ex) {
        }

        return true;
    }

    @Override
    protected void onMenuItemReady() {
        // The fragment receives its sections before the drawer is enabled, so the drawer never
        // opens empty.
        mMenuFragment.setMenuSections(mMenuSections, mSelectedItem);
        mDrawerLayoutHelper.enableDrawer();
    }

    @Override
    public void setCustomActionBarIcon(int logoRId) {
        super.setCustomActionBarIcon(logoRId);
        // The home/up button is clickable only while the helper reports the drawer as enabled.
        getActionBar().setDisplayHomeAsUpEnabled(mDrawerLayoutHelper.drawerEnabled());
        getActionBar().setHomeButtonEnabled(mDrawerLayoutHelper.drawerEnabled());
    }

    @Override
    public View setCustomActionBarTitoloCentraleSezioniLeft(String title) {
        View v = super.setCustomActionBarTitoloCentraleSezioniLeft(title);
        getActionBar().setDisplayHomeAsUpEnabled(mDrawerLayoutHelper.drawerEnabled());
        getActionBar().setHomeButtonEnabled(mDrawerLayoutHelper.drawerEnabled());

        // bind del listener al tasto sezioni
        v.findViewById(R.id.sections).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the sections button toggles the start-edge drawer, so a second tap
                // closes an open drawer.
                if (mDrawerLayoutHelper.mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    mDrawerLayoutHelper.closeDrawer();
                } else {
                    mDrawerLayoutHelper.openDrawer();
                }
            }
        });

        return v;
    }

    @Override
    public View setCustomActionBarLogoCentraleSezioniLeft(int logoId) {
        View v = super.setCustomActionBarLogoCentraleSezioniLeft(logoId);
        // Same as the title variant, but with a logo in the centre.
        getActionBar().setDisplayHomeAsUpEnabled(mDrawerLayoutHelper.drawerEnabled());
        getActionBar().setHomeButtonEnabled(mDrawerLayoutHelper.drawerEnabled());

        // bind del listener al tasto sezioni
        v.findViewById(R.id.sections).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mDrawerLayoutHelper.mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    mDrawerLayoutHelper.closeDrawer();
                } else {
                    mDrawerLayoutHelper.openDrawer();
                }
            }
        });

        return v;
    }

    /**
     * Calls the parent's logo builder, bypassing this class's override, so the home/up flags are
     * left untouched. The sections toggle is bound only while the drawer is enabled.
     */
    public View setCustomActionBarLogo(int logoId) {
        View v = super.setCustomActionBarLogoCentraleSezioniLeft(logoId);

        if (mDrawerLayoutHelper.drawerEnabled()) {
            // bind del listener al tasto sezioni
            v.findViewById(R.id.sections).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mDrawerLayoutHelper.mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                        mDrawerLayoutHelper.closeDrawer();
                    } else {
                        mDrawerLayoutHelper.openDrawer();
                    }
                }
            });
        }

        return v;
    }

    @Override
    public void connectionLost() {
        super.connectionLost();
        // In offline mode the fragment switches mode, the loading indicator is hidden and the
        // drawer is replaced by home-as-up.
        mMenuFragment.enterInOffLineMode();

        hideLoading();
        mDrawerLayoutHelper.disableDrawerWithHomeAsUp();

        FragmentManager fm = getSupportFragmentManager();
        // Looked up by tag so that repeated connectionLost calls do not swap in a second
        // NoConnectionFragment.
        NoConnectionFragment fragment = (NoConnectionFragment) fm.findFragmentByTag(NoConnectionFragment.TAG);
        if (fragment == null) {
            replaceContent(NoConnectionFragment.newInstance(), NoConnectionFragment.TAG);
        }
    }

    @Override
    public void connectionResume() {
        super.connectionResume();
        // Only the menu and the drawer are restored; the content swapped in by connectionLost is
        // not replaced here.
        mMenuFragment.exitFromOffLineMode();
        mDrawerLayoutHelper.enableDrawer();
    }

    public void disableDrawer() {
        mDrawerLayoutHelper.disableDrawer();
    }



    protected void trackSectionOpen() {
        // With no service nothing is tracked, and trackSectionOpen stays true so a later call can
        // still report.
        if (getService() != null) {
            trackSectionOpenTask();
        }
    }

    private void trackSectionOpenTask() {
        if (trackSectionOpen) {
            // These values are copied into finals so the Krux callback can capture them. The
            // fallback branch uses the section as it was at request time, even though the callback
            // may overwrite the field.
            final String analyticsSection = mRepubblicaAnalyticsSection;
            final String analyticsSender = mRepubblicaAnalyticsSender;
            final WebTrekkUtils.Source source = this.source;

            // With no referrer, the local section name is reported at once under the app-specific
            // Krux scope.
            if (TextUtils.isEmpty(getService().getReferrerUrl())) {
                wtTrackSectionOpen(this, source, analyticsSection, analyticsSender);
                KruxUtils.trackEvent(KruxUtils.Scope.APPSPECIFIC, analyticsSection, "homepage_sezione");
                AnswersUtils.logListContentView(getService().section, "homepage_sezione", analyticsSection);
            } else {
                // With a referrer, KruxManager resolves the path first and all reporting happens
                // in onPathReceived. A null response sends nothing.
                final KruxManager kruxManager = new KruxManager(this,
                        RepubblicaApplication.getInstance().getContainer().KruxConfig);
                final Activity activity = this;
                kruxManager.setListener(new KruxManager.KruxListener() {

                    @Override
                    public void onPathReceived(KruxResponse response) {

                        if (response != null) {
                            // A resolved section replaces mRepubblicaAnalyticsSection. WebTrekk
                            // gets the tracking path and Krux and Answers get the raw path under
                            // the web-compatible scope. An empty section falls back to the local
                            // values.
                            if (!TextUtils.isEmpty(response.getSectionForSource())) {
                                mRepubblicaAnalyticsSection = response.getSectionForSource();
                                wtTrackSectionOpen(activity, source, response.getSectionTrackingPath(), analyticsSender);
                                KruxUtils.trackEvent(KruxUtils.Scope.WEBCOMPATIBLE, response.getSectionRawPath(),
                                        "homepage_sezione");
                                AnswersUtils.logListContentView(getService().section, "homepage_sezione",
                                        response.getSectionRawPath());
                            } else {
                                wtTrackSectionOpen(activity, source, analyticsSection, analyticsSender);
                                KruxUtils.trackEvent(KruxUtils.Scope.APPSPECIFIC, analyticsSection, "homepage_sezione");
                                AnswersUtils.logListContentView(getService().section, "homepage_sezione",
                                        analyticsSection);
                            }
                        }
                    }
                });
                if (TextUtils.isEmpty(getService().getReferrerUrl()))
                    Toast.makeText(this, "Empty referrer url for " + getService().section, Toast.LENGTH_LONG).show();
                kruxManager.getKruxUrl(getService().getReferrerUrl());
            }
            // The flag is cleared as soon as the request is issued, not when the callback arrives,
            // so a second call made before the response does not start another lookup.
            trackSectionOpen = false;
        }
    }

    /**
     * Sends one WebTrekk action whose name comes from the source and section. Its parameters are
     * built from the sender by getParametersWitnCK10AsLogged.
     */
    private static void wtTrackSectionOpen(Activity activity, WebTrekkUtils.Source source, String analyticsSection,
            String analyticsViewSender) {
        WebTrekkUtils.trackAction(activity, WebTrekkUtils.getAperturaSezione(activity, source, analyticsSection),
                WebTrekkUtils.getParametersWitnCK10AsLogged(activity, analyticsViewSender));
    }
}
