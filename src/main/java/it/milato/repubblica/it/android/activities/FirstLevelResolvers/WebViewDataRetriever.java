/*
 * Shows a web page as first-level content. The constructor reads the page URL and the drawer item
 * key from the intent and turns the loading indicator on. Once the container configuration
 * arrives, the service matching that key supplies the action bar title. Earlier interface state
 * under the webview tag is then cleared, and a DetailWebUrlFragment for the URL replaces the
 * content before loading is hidden. removeAllListeners clears the same tag when the retriever is
 * torn down.
 */
package it.milato.repubblica.it.android.activities.FirstLevelResolvers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.octo.android.robospice.SpiceManager;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.RepubblicaBaseDrawerActivity;
import it.milato.repubblica.it.android.activities.RepubblicaFirstLevelDrawerActivity;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.fragments.details.DetailWebUrlFragment;
import it.milato.repubblica.it.android.models.config.Container;
import it.milato.repubblica.it.android.models.config.Service;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WebViewDataRetriever extends BaseDataRetriever {

    /**
     * Intent extra key under which callers pass the URL to open.
     */
    public static final String WEBVIEW_URL = "webview_url";

    /**
     * Tag used both for replacing the content fragment and for clearing interfaces, so the two
     * steps refer to the same slot.
     */
    public static final String TAG = "webview_frag";
    @Nullable
    private String mServiceUniqueKey;

    @NotNull
    private String mWebViewUrl = "";

    WebViewDataRetriever(final Context context, final Activity activity, final DataRetrieverListenerInterface listener, final SpiceManager pSpiceManager, final SpiceManager pSpiceManagerUncached, final Bundle intent) {
        super(context, activity, listener, pSpiceManager, pSpiceManagerUncached, intent);

        // Menu resource set on the shared base field for this screen.
        optionMenu = R.menu.menu_vaschetta;
        mWebViewUrl = this.intent.getStringExtra(WEBVIEW_URL);
        // If the extra is absent this stays null and the title step in onContainerRequestComplete
        // is skipped.
        mServiceUniqueKey = this.intent.getStringExtra("drawer_item_key");
        listener.showLoading();

    }


    @Override
    public void onContainerRequestComplete(Container container) {
        // The base call runs first; the lookup below reads this.mContainer rather than the
        // container argument.
        super.onContainerRequestComplete(container);

        if (this.mServiceUniqueKey != null) {
            // Returns null when no service has this key, and the action bar title is then left
            // unchanged.
            Service service = Functions.getServiceByUniqueKey(this.mContainer, this.mServiceUniqueKey);
            if (service != null) {
                ((RepubblicaBaseDrawerActivity) this.activity).setCustomActionBarTitoloCentraleSezioniLeft(service.section);
            }

        }

        //clearing interfaces
        ((RepubblicaFirstLevelDrawerActivity) this.activity).clearInterface(WebViewDataRetriever.TAG);

        //use the Detail web fragment as webviewer
        ((RepubblicaBaseDrawerActivity) this.activity).replaceContent(DetailWebUrlFragment.newInstance(mWebViewUrl), TAG);

        // Loading, turned on in the constructor, ends only after the fragment has been put in
        // place.
        listener.hideLoading();
    }

    @Override
    public void removeAllListeners() {

        // The base cleanup runs before the activity drops the interfaces registered under this
        // tag.
        super.removeAllListeners();

        //clearing interfaces
        ((RepubblicaFirstLevelDrawerActivity) this.activity).clearInterface(WebViewDataRetriever.TAG);
    }


}
