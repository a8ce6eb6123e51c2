/*
 * Wraps an activity's content in a navigation drawer and ties the action bar home button to it.
 * newInstance builds the helper and hands it to the activity's addProxy, and setupDrawer then
 * swaps in the drawer layout and builds the toggle. mDrawerLayout and mIsEnabled together decide
 * whether the home button opens and closes the drawer or finishes the activity. The enable and
 * disable methods change the drawer listener, the action bar flags and the lock mode together.
 */
package it.zenvolio.library.helpers;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import it.zenvolio.library.R;
import it.zenvolio.library.activities.SynBaseActivity;
import it.zenvolio.library.interfaces.SynActivityProxyInterface;

public class SynDrawerLayoutHelper implements SynActivityProxyInterface {
    /**
     * Null when the inflated layout has no DrawerLayout at maindrawer, so every method checks it
     * before use.
     */
    public DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * When false, the home button finishes the activity instead of toggling the drawer.
     */
    private boolean mIsEnabled;

    private int drawerActionIcon = R.drawable.ic_drawer;
    /**
     * Read only when the toggle is built, so setUpIndicatorVisible must run before setupDrawer to
     * have any effect.
     */
    private boolean upIndicatorVisible = false;
    private SynBaseActivity mActivity;

    /**
     * Private, so every helper comes from newInstance and is registered with its activity.
     */
    private SynDrawerLayoutHelper(SynBaseActivity activity) {
        mActivity = activity;
    }

    public static SynDrawerLayoutHelper newInstance(SynBaseActivity activity) {
        SynDrawerLayoutHelper mInstance = new SynDrawerLayoutHelper(activity);
        mInstance.mActivity.addProxy(mInstance);
        return mInstance;
    }

    public void setUpIndicatorVisible(boolean upIndicatorVisible) {
        this.upIndicatorVisible = upIndicatorVisible;
    }


    /**
     * Replaces the activity's content view with the drawer layout; a null argument throws when it
     * is unboxed.
     */
    public void setupDrawer(Boolean disableDrawerToggle) {
        mActivity.setContentView(R.layout.syn_activity_drawer_layout);
        // Also false when no view has that id, since findViewById then returns null.
        if (mActivity.findViewById(R.id.maindrawer) instanceof DrawerLayout) {
            mDrawerLayout = (DrawerLayout) mActivity.findViewById(R.id.maindrawer);
            mDrawerToggle = getActionBarDrawerToggle();
        } else {
            mDrawerLayout = null;
            mDrawerToggle = null;
            // no drawer layout: hide the hamburger
            setDisplayHomeAsUpEnabled(false);
        }
        // When asked to disable the toggle, the drawer starts disabled until enableDrawer is called.
        mIsEnabled = !disableDrawerToggle;
        // With true, the listener is removed and the home button is hidden and unclickable, but
        // the lock mode is not set, so a swipe can still open the drawer.
        if (disableDrawerToggle)
            disableDrawerToggle(false, false);
    }

    /**
     * Checks the view tree, not mIsEnabled, so it stays true after disableDrawer.
     */
    public boolean drawerEnabled() {
        return mActivity.findViewById(R.id.maindrawer) instanceof DrawerLayout;
    }

    /**
     * Uses add rather than replace, so each call stacks another fragment in menu_frame; null is
     * ignored.
     */
    public void setMenuFragment(Fragment pFragment) {
        if (pFragment != null)
            mActivity.getSupportFragmentManager().beginTransaction().add(R.id.menu_frame, pFragment).commit();
    }

    /**
     * Needs mDrawerLayout already set; the overridden callbacks only run the base behaviour.
     */
    public ActionBarDrawerToggle getActionBarDrawerToggle() {
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(mActivity,
                mDrawerLayout,
                drawerActionIcon,
                R.string.hdx_open,
                R.string.hdx_close) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        // With upIndicatorVisible true the drawer icon is turned off, leaving the action bar's up
        // arrow.
        actionBarDrawerToggle.setDrawerIndicatorEnabled(!upIndicatorVisible);
        return actionBarDrawerToggle;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        // Brings the indicator in line with the drawer's open state once the activity is restored.
        if (mDrawerToggle != null)
            mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mDrawerToggle != null)
            mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, home or not, returns true.
        if (item.getItemId() == android.R.id.home) {
            if (mDrawerLayout != null && mIsEnabled) {
                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.closeDrawers();
                } else {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
            } else {
                // With no drawer, or a disabled one, home acts as back.
                mActivity.finish();
            }
        }
        return true;
    }

    public void closeDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawers();
        }
    }

    public void openDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * Without a listener the toggle no longer follows the drawer's movement.
     */
    protected void disableDrawerToggle(boolean displayHomeAsUpEnabled, boolean homeButtonClickable) {
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerListener(null);
            mIsEnabled = false;
            // to have back button instead of hamburger
            ActionBar actionBar = mActivity.getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(displayHomeAsUpEnabled);
                actionBar.setHomeButtonEnabled(homeButtonClickable);
            }
        }
    }

    protected void enableDrawerToggle(boolean displayHomeAsUpEnabled, boolean homeButtonClickable) {
        if (mDrawerLayout != null) {
            // The toggle is attached as drawer listener only here.
            mDrawerLayout.setDrawerListener(mDrawerToggle);
            mIsEnabled = true;
            ActionBar actionBar = mActivity.getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(displayHomeAsUpEnabled);
                actionBar.setHomeButtonEnabled(homeButtonClickable);
            }
        }
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        ActionBar actionBar = mActivity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }
    }


    public void setHomeButtonEnabled(boolean enabled) {
        ActionBar actionBar = mActivity.getActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(enabled);
        }
    }

    /**
     * The remaining proxy callbacks have no drawer work to do.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void enableDrawer() {
        enableDrawerToggle(true, true);
        if (mDrawerLayout != null) {
            // Unlocked, the drawer opens by swipe again, and home toggles it.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    public void disableDrawer() {
        disableDrawerToggle(false, false);
        if (mDrawerLayout != null) {
            // Locked closed: swiping cannot open it, and the home button is hidden.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Keeps the drawer locked but shows a clickable up arrow, which finishes the activity because
     * mIsEnabled is now false.
     */
    public void disableDrawerWithHomeAsUp() {
        disableDrawerToggle(true, true);
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }


}
