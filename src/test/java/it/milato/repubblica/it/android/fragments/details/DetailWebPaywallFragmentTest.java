/*
 * Exercises the premium-article path by opening the premium section from the drawer, tapping its
 * first article, and waiting for the detail activity to put a DetailWebPaywallFragment in its
 * content frame. Three tests then drive the paywall WebView's client directly. They check the URL
 * it loaded and the page the gateway serves for it, how app-scheme links (login, close, refresh)
 * are intercepted, and what the fragment saves in its state. The last test sets the profile's
 * authorization flag before the tap, then expects the article's content request and no paywall.
 * Every test reads the device id and profile from the application singleton.
 */
package it.milato.repubblica.it.android.fragments.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.DetailActivity;
import it.milato.repubblica.it.android.activities.FirstLevelResolvers.RepubblicaPlusDataRetrieverTest;
import it.milato.repubblica.it.android.activities.ProfiloActivityTest;
import it.milato.repubblica.it.android.core.RepubblicaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.AndroidHost;
import standin.Browser;
import standin.Screen;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DetailWebPaywallFragmentTest {

    /**
     * The premium article's address, which is expected as articleURL in the paywall URL and as
     * detail_url in the reopened detail's intent.
     */
    private static final String ARTICLE = "http://www.publisher.example/2016/05/01/plus/articolo-5101/";

    /** The premium sections from the drawer, then a tap on their first article. */
    private static ActivityController<Activity> openPremiumArticle() throws Exception {
        // The drawer's premium list is opened with the other test's helper; a null view and
        // position 0 select its first row.
        Activity plus = RepubblicaPlusDataRetrieverTest.openPlusFromDrawer();
        Screen.<AdapterView<?>>find(plus, "list").performItemClick(null, 0, 0);
        // The controller is returned rather than the activity, so a test can later take the detail
        // through pause, stop and destroy itself.
        return AndroidHost.start(shadowOf(plus).getNextStartedActivity());
    }

    /**
     * Polls up to 15 seconds until the content frame holds the paywall fragment, then finds the
     * web_view inside that fragment's view; the fragment is looked up again because it exists only
     * once the wait succeeds.
     */
    private static WebView paywallOnceShown(final Activity detail) throws Exception {
        AndroidHost.idleUntil(() -> ((FragmentActivity) detail).getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DetailWebPaywallFragment, 15000);
        return Screen.find(((FragmentActivity) detail).getSupportFragmentManager().findFragmentById(R.id.content_frame).getView(), "web_view");
    }

    @Test
    public void premiumArticleWithoutAuthorizationShowsTheServedPaywall() throws Exception {
        Activity detail = openPremiumArticle().get();

        String url = shadowOf(paywallOnceShown(detail)).getLastLoadedUrl();

        // Only the prefix up to "&hash=" is compared, which fixes endpoint, app id, version and
        // device id in that order while leaving the hash value unchecked.
        assertTrue(url, url.startsWith("https://login.gateway.example/apngateway/wi/dev.paywall?app_id=YOUR_APP_ID&app_version=1&dev_id="
                + RepubblicaApplication.getInstance().deviceId + "&hash="));
        assertTrue(url, url.contains("&articleURL=" + ARTICLE + "&_wt_visit_from="));
        // Browser.get fetches what the gateway serves for that exact URL, so the next checks cover
        // the served page and not just its address.
        String page = Browser.get(url);
        assertTrue(page.contains("Contenuto riservato agli abbonati") && page.contains(ARTICLE));
        assertTrue(page.contains("href=\"it.repubblica.m://profilo.login\""));
    }

    @Test
    public void signingUpForTheOfferRefreshesTheLoginAndReopensTheArticleStillBehindThePaywall() throws Exception {
        ActivityController<Activity> opened = openPremiumArticle();
        Activity detail = opened.get();
        WebView web = paywallOnceShown(detail);
        WebViewClient page = shadowOf(web).getWebViewClient();
        String deviceId = RepubblicaApplication.getInstance().deviceId;
        String offer = "https://login.gateway.example/apngateway/wi/user.purchase?dev_id=" + deviceId;
        // The served paywall links to the purchase page by a relative path; offer is that path
        // made absolute on the gateway host.
        assertTrue(Browser.get(shadowOf(web).getLastLoadedUrl()).contains("href=\"/apngateway/wi/user.purchase?dev_id=" + deviceId + "\""));

        // the gateway's own pages load in the WebView, and the last one is what a recreated paywall reopens
        assertFalse(page.shouldOverrideUrlLoading(web, offer));
        // Saving state after the gateway navigation must record the offer URL under last_url.
        Bundle state = new Bundle();
        ((FragmentActivity) detail).getSupportFragmentManager().findFragmentById(R.id.content_frame).onSaveInstanceState(state);
        assertEquals(offer, state.getString("last_url"));
        String close = "it.repubblica.m://profilo.close/mensile/prova/9.99/R";
        // The purchase is posted straight to the gateway, and its response must contain the close
        // link that the client is handed next.
        assertTrue(Browser.post("https://login.gateway.example/apngateway/wi/user.purchase", "dev_id=" + deviceId + "&username=anna.verdi&password=segreta").contains(close));
        // The login count is taken before the close link so the later check proves exactly one new
        // login.
        int logins = ProfiloActivityTest.logins();

        // The client consumes the close link, which here both logs in again and finishes the
        // detail; the wait allows up to 15 seconds for finishing.
        assertTrue(page.shouldOverrideUrlLoading(web, close));
        AndroidHost.idleUntil(() -> detail.isFinishing(), 15000);

        assertTrue(detail.isFinishing());
        assertEquals(logins + 1, ProfiloActivityTest.logins());
        assertEquals("anna.verdi", RepubblicaApplication.getInstance().getUserProfile().profile.profile_id);
        // The login sets the profile id yet leaves authorization false, so the article must come
        // back behind the paywall.
        assertFalse(RepubblicaApplication.getInstance().getUserProfile().authorization);
        Intent again = shadowOf(detail).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(ARTICLE, again.getStringExtra("detail_url"));
        // The finished detail is destroyed before the restarted one is shown, so the final lookup
        // finds the new detail's paywall.
        opened.pause().stop().destroy();
        assertTrue(shadowOf(paywallOnceShown(AndroidHost.start(again).get())).getLastLoadedUrl().contains("&articleURL=" + ARTICLE));
    }

    @Test
    public void closeLeavesTheArticleAndRefreshReloadsThePaywallAfterALogin() throws Exception {
        Activity detail = openPremiumArticle().get();
        WebView web = paywallOnceShown(detail);
        WebViewClient page = shadowOf(web).getWebViewClient();
        String paywall = shadowOf(web).getLastLoadedUrl();
        // Moving the WebView to the purchase page first means the later equality proves refresh
        // reloads the original paywall URL, not the current page.
        web.loadUrl("https://login.gateway.example/apngateway/wi/user.purchase?dev_id=" + RepubblicaApplication.getInstance().deviceId);
        int logins = ProfiloActivityTest.logins();

        assertTrue(page.shouldOverrideUrlLoading(web, "it.repubblica.m://refresh"));
        // The refresh link triggers a login; waiting on the counter instead of a fixed delay.
        AndroidHost.idleUntil(() -> ProfiloActivityTest.logins() > logins, 15000);

        assertEquals(logins + 1, ProfiloActivityTest.logins());
        assertEquals(paywall, shadowOf(web).getLastLoadedUrl());
        // The login link is consumed too, but unlike close it leaves the detail open.
        assertTrue(page.shouldOverrideUrlLoading(web, "it.repubblica.m://profilo.login"));
        assertFalse(detail.isFinishing());
        assertTrue(page.shouldOverrideUrlLoading(web, "it.repubblica.m://close"));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void anAuthorizedUserGetsNoPaywall() throws Exception {
        Activity plus = RepubblicaPlusDataRetrieverTest.openPlusFromDrawer();
        // set here by code alone: no start, setting or stand-in answer makes anyone a subscriber
        RepubblicaApplication.getInstance().getUserProfile().authorization = true;
        Screen.<AdapterView<?>>find(plus, "list").performItemClick(null, 0, 0);
        Activity detail = AndroidHost.start(shadowOf(plus).getNextStartedActivity()).get();

        // the article's own content is asked for instead
        assertTrue(AndroidHost.idleUntil(() -> StandInServer.shared().requests.contains("GET www.publisher.example/2016/05/01/plus/articolo-5101/content.json"), 15000));
        // The content frame may hold another fragment or none; the test only requires it not to be
        // the paywall.
        assertFalse(((FragmentActivity) detail).getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DetailWebPaywallFragment);
    }
}
