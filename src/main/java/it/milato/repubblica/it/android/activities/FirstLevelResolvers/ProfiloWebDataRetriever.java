/*
 * Shows a web page as a first-level section. The page URL and the service key come from the
 * launching intent, and once the configuration container arrives, the page is placed in a
 * DetailWebUrlFragment under TAG. No data requests are made, so the container callback marks both
 * articles and other requests as ready and hides the loading indicator that the constructor
 * showed.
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

public class ProfiloWebDataRetriever extends BaseDataRetriever {
    /**
     * Intent extra key that the constructor reads to get the page address.
     */
    public static final String WEBVIEW_URL      = "webview_url";
    /**
     * Fragment tag shared by replaceContent and both clearInterface calls, so clearing by this tag
     * removes the web fragment.
     */
    public static final String TAG              = "webview_frag";

    @NotNull
    private String mWebViewUrl = "";
    @Nullable
    private String mServiceUniqueKey;


    ProfiloWebDataRetriever(Context context, Activity activity, DataRetrieverListenerInterface listener, SpiceManager mSpiceManager, SpiceManager mSpiceManagerUncached, Bundle savedInstaceState) {
        super(context, activity, listener, mSpiceManager, mSpiceManagerUncached, savedInstaceState);
        optionMenu = R.menu.menu_vaschetta;

        mWebViewUrl = intent.getStringExtra(WEBVIEW_URL);
        mServiceUniqueKey = intent.getStringExtra("drawer_item_key");

        listener.showLoading();
    }

    @Override
    public void onContainerRequestComplete(Container container) {
        super.onContainerRequestComplete(container);

        Service service;
        // Without a key or a matching service, the action bar title is left as it was, but the
        // page is still shown.
        if (mServiceUniqueKey != null) {
            service = Functions.getServiceByUniqueKey(mContainer, mServiceUniqueKey);
            if (service != null) {
                ((RepubblicaBaseDrawerActivity) activity).setCustomActionBarTitoloCentraleSezioniLeft(service.section);
            }
        }

        ((RepubblicaFirstLevelDrawerActivity) activity).clearInterface(TAG);
        ((RepubblicaBaseDrawerActivity) activity).replaceContent(DetailWebUrlFragment.newInstance(mWebViewUrl),TAG);

        // All three listener calls run on every container completion, because nothing else in this
        // class signals readiness.
        listener.setArticlesAreReady();
        listener.setOtherAsyncRequestsAreReady();
        listener.hideLoading();
    }

    @Override
    public void removeAllListeners() {
        super.removeAllListeners();
        ((RepubblicaFirstLevelDrawerActivity) activity).clearInterface(TAG);
    }
}
