/*
 * Lifecycle, menu and configuration callbacks for helpers that follow an activity. The drawer
 * helper implements every one and registers itself through the activity's addProxy.
 */
package it.zenvolio.library.interfaces;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

public interface SynActivityProxyInterface {
    public void onCreate(Bundle savedInstanceState);
    public void onStart();
    public void onStop();
    public void onPause();
    public void onResume();
    public void onPostCreate(Bundle savedInstanceState);
    public void onActivityResult(int requestCode, int resultCode, Intent data);
    public boolean onOptionsItemSelected(MenuItem item);
    public void onConfigurationChanged(Configuration newConfig);

}
