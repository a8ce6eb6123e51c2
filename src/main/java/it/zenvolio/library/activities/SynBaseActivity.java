/*
 * Forwards seven activity callbacks to every registered helper, in the order the helpers were
 * added, and always after the framework's own handling has run. Helpers live in one list that is
 * only ever added to, so a helper added twice is called twice and none is ever dropped. A helper
 * added after a callback has already run, such as one added after super.onCreate returns in a
 * subclass, never receives that call.
 */
package it.zenvolio.library.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import it.zenvolio.library.interfaces.SynActivityProxyInterface;

import java.util.ArrayList;

/**
 * Base activity of the library: helpers register themselves with addProxy and from then on
 * receive the activity's lifecycle, result, menu and configuration callbacks.
 */
public class SynBaseActivity extends FragmentActivity {

    private ArrayList<SynActivityProxyInterface> mProxies = new ArrayList<SynActivityProxyInterface>();

    public void addProxy(SynActivityProxyInterface proxy) {
        mProxies.add(proxy);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super runs first, so each helper sees the activity already created, started, resumed and
        // so on; for onPause and onStop the helpers likewise run after the framework's own step.
        super.onCreate(savedInstanceState);
        for (SynActivityProxyInterface proxy : mProxies) {
            proxy.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        for (SynActivityProxyInterface proxy : mProxies) {
            proxy.onPostCreate(savedInstanceState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (SynActivityProxyInterface proxy : mProxies) {
            proxy.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (SynActivityProxyInterface proxy : mProxies) {
            proxy.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (SynActivityProxyInterface proxy : mProxies) {
            proxy.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (SynActivityProxyInterface proxy : mProxies) {
            proxy.onStop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (SynActivityProxyInterface proxy : mProxies) {
            proxy.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Every proxy sees the item; it counts as handled when any of them handled it, otherwise the
     * framework handles it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Uses |= rather than || so a proxy returning true does not stop later ones from seeing
        // the item; for example, true from the first proxy and false from the second leaves
        // handled true, and the framework's own handling is then skipped.
        boolean handled = false;
        for (SynActivityProxyInterface proxy : mProxies) {
            handled |= proxy.onOptionsItemSelected(item);
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (SynActivityProxyInterface proxy : mProxies) {
            proxy.onConfigurationChanged(newConfig);
        }
    }
}
