/*
 * Shows a paywall login page in a WebView and turns the page's custom-scheme navigations into app
 * actions. The newInstance methods put the article URL and any extras in the arguments, onCreate
 * reads them, and onCreateView builds the gateway URL from the app version, device id and hash,
 * adds tracking when hosted in DetailActivity, and loads it. LoginWebViewClient checks each
 * navigation. It keeps the last gateway URL in lastUrl, which onSaveInstanceState saves so that a
 * recreated fragment reloads that page instead of building a new URL. It also sets isPayed once
 * the carrier pay URL is seen, and that flag later goes into the add-to-cart event.
 */
package it.milato.repubblica.it.android.fragments.details;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.DetailActivity;
import it.milato.repubblica.it.android.activities.RepubblicaBaseContainerActivity;
import it.milato.repubblica.it.android.core.AnswersUtils;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.core.WebTrekkUtils;
import it.milato.repubblica.it.android.fragments.listeners.LoginCallBackListner;
import it.zenvolio.library.fragments.SynBaseFragment;

import java.net.URLEncoder;

public class DetailWebPaywallFragment extends SynBaseFragment {

    /**
     * Article URL from the arguments; sent unencoded as articleURL and used as the label for the
     * sign-up and add-to-cart events.
     */
    private String mUrl;
    /**
     * URL loaded by onCreateView, and loaded again when the page asks for a refresh.
     */
    private String mFinalUrl;
    private WebView mWebView;
    private boolean fromPush = false;
    private String mSource;
    private static final String URL = "url";
    /**
     * Last gateway URL the WebView navigated to; stays null until such a navigation happens.
     */
    private String lastUrl = null;
    /**
     * Set once a navigation reaches the carrier pay URL and never cleared within this instance.
     */
    private boolean isPayed = false;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("last_url",lastUrl);
        super.onSaveInstanceState(outState);
    }

    public static DetailWebPaywallFragment newInstance(String url) {
        DetailWebPaywallFragment fragment = new DetailWebPaywallFragment();
        Bundle args = new Bundle();
        args.putString(URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The caller's bundle becomes the arguments and gets the url key written into it; a null
     * bundle is replaced by a new one.
     */
    public static DetailWebPaywallFragment newInstance(String url,Bundle extra) {
        DetailWebPaywallFragment fragment = new DetailWebPaywallFragment();
        if (extra==null)
            extra = new Bundle();
        extra.putString(URL, url);
        fragment.setArguments(extra);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUrl = getArguments().getString(URL);
        }
        // An optional source is later glued onto the dev_id value in buildUrl.
        if (getArguments().containsKey("source"))
            mSource = getArguments().getString("source");
        if (getArguments().containsKey("from_push"))
            fromPush = getArguments().getBoolean("from_push", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_web, null);

        mWebView = (WebView) view.findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // setLayerType exists only from API 11, hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= 11)
        {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        mWebView.setWebViewClient(new LoginWebViewClient());
	    mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.getSettings().setUserAgentString(Functions.getUserAgent(mContext));
	    mWebView.getSettings().setDomStorageEnabled(true);
	    mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

	    mWebView.getSettings().setAllowContentAccess(true);
	    mWebView.getSettings().setUseWideViewPort(true);

        // After recreation the gateway page saved by onSaveInstanceState is loaded instead of
        // building a fresh URL.
        if (savedInstanceState!=null)
        {
            mFinalUrl = savedInstanceState.getString("last_url");
        }
        else
        {
            mFinalUrl = buildUrl();
            // The tracking query is added only inside DetailActivity; the tracked URL has
            // /content.json removed and is converted to its mobile form first.
            if (getActivity() instanceof DetailActivity)
                mFinalUrl += WebTrekkUtils.getWebViewsTrackUrl(mContext, clearUrlForWebview(mFinalUrl), ((DetailActivity)getActivity()).getArticleIdForTracking(mFinalUrl));
        }
	    mWebView.loadUrl(mFinalUrl);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The saved page is loaded again when one was stored; a null saved value skips the reload.
        if(savedInstanceState!=null)
        {
            mFinalUrl = savedInstanceState.getString("last_url");
            if (mFinalUrl!=null)
                mWebView.loadUrl(mFinalUrl);
        }
    }

    private static String clearUrlForWebview(String url)
    {
        return Functions.convertWebToMobileUrl(url.replace("/content.json", ""));
    }

    /**
     * Fills the gateway template with the app version code, the device id, the URL-encoded device
     * id hash and the raw article URL. When a source is set, it is appended to the device id, so
     * id "abc" with source "home" yields dev_id=abc&source=home. Any exception, for example a
     * failed package lookup, makes the method return the empty string.
     */
    private String buildUrl()
    {
        String url = "";
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            int versionApp = pInfo.versionCode;
            url = String.format("https://login.gateway.example/apngateway/wi/dev.paywall?app_id=%s&app_version=%s&dev_id=%s&hash=%s&articleURL=%s",
                    "YOUR_APP_ID", new String(versionApp + ""), RepubblicaApplication.getInstance().deviceId+(mSource!=null?"&source="+mSource:""), URLEncoder.encode(RepubblicaApplication.getInstance().deviceIdHash, "utf-8"), mUrl);
        }
        catch (Exception e)
        {
            // on failure an empty url is returned
        }
        return url;
    }

    /**
     * Returning true from shouldOverrideUrlLoading means the app handled the URL and the WebView
     * does not load it; false lets the page load normally.
     */
    private class LoginWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean res = false;
            Log.e("PAYWALL",url);
            // The test host is mapped to the production host before matching, so a test page also
            // counts as the carrier pay URL.
            if (url.replace("test.m.news.example", "m.news.example").contains(RepubblicaApplication.getInstance().getContainer().getCarrierPayURL()))
            {
                isPayed = true;
            }
            // Removing "test-" lets test gateway hosts match the same production patterns.
            if (url.replace("test-","").contains("//login.gateway.example/apngateway"))
            {
                lastUrl = url;
            }
            if (url.replace("test-","").contains("//login.gateway.example/apngateway/wi/user.purchase"))
            {
            }
            if (url.replace("test-","").contains("//login.gateway.example/apngateway/wi/user.purchasecomplete"))
            {
            }

            final RepubblicaBaseContainerActivity activity = (RepubblicaBaseContainerActivity)getActivity();
            if (url.replace("test-","").startsWith("it.repubblica.m://profilo.close"))
            {
                // trailing path segments: product / promo / price / R (sign-up) or L (login)
                String additionalParamsString = url.replace("test-","").substring("it.repubblica.m://profilo.close".length());

                if (additionalParamsString.startsWith("/"))
                    additionalParamsString = additionalParamsString.substring(1);

                String[] params = additionalParamsString.split("/");
                String prodotto = null;
                String promo = null;
                String prezzo = null;
                if (params.length>0)
                {
                    // The last segment marks the outcome: R for sign-up, L for login; any other
                    // value logs neither.
                    if (params[params.length-1].equals("R"))
                        AnswersUtils.logSignUp(mUrl);
                    if (params[params.length-1].equals("L"))
                        AnswersUtils.logLogin();
                    // "--" marks an absent value, so the field stays null for that position.
                    if(params.length>=1 && !params[0].equals("--"))
                    {
                        if (params[0].equals("--"))
                            prodotto = null;
                        else
                            prodotto = params[0];
                    }
                    if(params.length>=2 && !params[1].equals("--"))
                    {
                        if (params[1].equals("--"))
                            promo = null;
                        else
                            promo = params[1];
                    }
                    if(params.length>=3 && !params[2].equals("--"))
                    {
                        if (params[2].equals("--"))
                            prezzo = null;
                        else
                            prezzo = params[2];
                    }

                     // Add-to-cart is logged only when product, promo and price are all non-empty;
                     // the profile id is optional and stays null without a loaded profile.
                     if (!(TextUtils.isEmpty(prodotto) || TextUtils.isEmpty(promo) || TextUtils.isEmpty(prezzo))) {
                         String profileId = null;
                         if (RepubblicaApplication.getInstance().getUserProfile() != null && RepubblicaApplication.getInstance().getUserProfile().profile != null)
                             profileId = RepubblicaApplication.getInstance().getUserProfile().profile.profile_id;

                         AnswersUtils.logAddToCart(prezzo, "EUR", prodotto, promo, profileId, mUrl,isPayed);
                     }
                }

                // Both outcomes reopen DetailActivity with the current intent's extras and finish
                // this activity, so the article is shown again after the login attempt.
                activity.forceLogin(false, new LoginCallBackListner() {
                    @Override
                    public void onLoginSuccess() {
                        final Intent i = new Intent(activity, DetailActivity.class);
                        i.putExtras(activity.getIntent());
                        startActivity(i);
                        activity.finish();
                    }

                    @Override
                    public void onLoginFailed() {
                        final Intent i = new Intent(activity, DetailActivity.class);
                        i.putExtras(activity.getIntent());
                        startActivity(i);
                        activity.finish();
                    }
                });
                res = true;
            }
            else if (url.equals("it.repubblica.m://close.popup")) {
                activity.finish();
                res = true;
            }
            else if (url.equals("it.repubblica.m://close")) {
                activity.finish();
                res = true;
            }
            else if (url.equals("it.repubblica.m://profilo.login")) {
                activity.doLoginIfNeeded(false, null);
                res = true;
            }
            else if (url.equals("it.repubblica.m://refresh")) {
                // Login is forced without a listener, then the page built at creation is reloaded.
                activity.forceLogin(false, null);

                mWebView.loadUrl(mFinalUrl);
                res = true;
            }
            else if (url.contains("registrazione")) {
                WebTrekkUtils.trackAction(mContext, WebTrekkUtils.signIn(mContext), WebTrekkUtils.getParametersWitnCK10AsLogged(mContext, null));
            }

            return res;
        }
    }

    /**
     * Returns true when the WebView history handled the back press; false leaves it to the caller.
     */
    public boolean goBackIfPossible() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }
}
