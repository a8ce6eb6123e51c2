/*
 * Tests web pages opened from the profile screen, and the app-scheme links those pages send back.
 * For each profile button the test starts the activity the button asked for. It then checks the
 * action bar title, the prefix of the URL loaded, and text in the served page. The callback test
 * drives the page's WebViewClient directly with login, refresh and buy links, and counts logins
 * through ProfiloActivityTest.logins.
 */
package it.milato.repubblica.it.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.FirstLevelResolvers.RepubblicaPlusDataRetrieverTest;
import it.milato.repubblica.it.android.activities.ProfiloActivityTest;
import it.milato.repubblica.it.android.core.RepubblicaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AndroidHost;
import standin.Browser;
import standin.Screen;

@RunWith(RobolectricTestRunner.class)
public class ProfiloWebFragmentTest {

    /** The web page the profile's button opens: its activity started from the intent the button sends. */
    private static Activity openFromProfile(Activity profilo, String button) throws Exception {
        Screen.find(ProfiloActivityTest.profile(profilo), button).performClick();
        // The intent is the one the button click queued; getNextStartedActivity removes it, so the
        // next button's intent comes up next.
        Intent intent = shadowOf(profilo).getNextStartedActivity();
        return AndroidHost.start(intent).get();
    }

    @Test
    public void profileButtonsOpenTheirServedPagesUnderTheirTitles() throws Exception {
        Activity home = RepubblicaPlusDataRetrieverTest.home();
        shadowOf(home).clickMenuItem(R.id.menu_home_profile_item);
        Activity profilo = AndroidHost.start(shadowOf(home).getNextStartedActivity()).get();
        // Only dev_id and the key "hash=" are known in advance; the hash value is never compared,
        // so URLs are checked by prefix.
        String device = "dev_id=" + RepubblicaApplication.getInstance().deviceId + "&hash=";
        // Each row holds the button id, the expected title, the URL prefix, and text the served
        // page must contain.
        String[][] pages = {
            {"info_subscription_btn", "Info abbonamento", "https://login.service.example/apngateway/wi/info.abbonamento?app_id=YOUR_APP_ID&app_version=1&" + device, "Abbonamento: non attivo"},
            {"personal_data_btn", "Dati personali", "https://login.service.example/apngateway/wi/dev.profile?app_id=YOUR_APP_ID&app_version=1&" + device, "<form method=\"post\""},
            {"terms_cond_btn", "Termini e condizioni", "https://login.service.example/apngateway/mobile/terminiecondizioni.jsp?app_id=YOUR_TERMS_APP_ID&_wt_visit_from=", "L'uso dell'applicazione"}};

        for (String[] page : pages) {
            Activity web = openFromProfile(profilo, page[0]);
            String url = shadowOf((WebView) Screen.find(web, "web_view")).getLastLoadedUrl();
            assertEquals(page[1], Screen.text(web.getActionBar().getCustomView()));
            assertTrue(url, url.startsWith(page[2]));
            // Browser.get fetches the loaded URL; the button id is the failure message.
            assertTrue(page[0], Browser.get(url).contains(page[3]));
        }
    }

    @Test
    public void appCallbacksRefreshTheLoginReloadThePageOrCloseIt() throws Exception {
        Activity home = RepubblicaPlusDataRetrieverTest.home();
        shadowOf(home).clickMenuItem(R.id.menu_detail_subscription);
        Activity activity = AndroidHost.start(shadowOf(home).getNextStartedActivity()).get();
        WebView web = Screen.find(activity, "web_view");
        WebViewClient page = shadowOf(web).getWebViewClient();
        String subscription = shadowOf(web).getLastLoadedUrl();
        assertTrue(Browser.get(subscription).contains("href=\"it.repubblica.m://buy\""));
        // The login count before the callbacks; each handled login or refresh link must raise it
        // by one.
        int logins = ProfiloActivityTest.logins();

        // Returning true means the WebView does not load the link; the app starts a login instead.
        assertTrue(page.shouldOverrideUrlLoading(web, "it.repubblica.m://login"));
        AndroidHost.idleUntil(() -> ProfiloActivityTest.logins() > logins, 15000);
        assertEquals(logins + 1, ProfiloActivityTest.logins());

        // Loading another page first shows that refresh reloads the subscription page, not
        // whichever page was loaded last.
        web.loadUrl("https://login.service.example/apngateway/wi/dev.profile?dev_id=" + RepubblicaApplication.getInstance().deviceId);
        assertTrue(page.shouldOverrideUrlLoading(web, "it.repubblica.m://refresh"));
        AndroidHost.idleUntil(() -> ProfiloActivityTest.logins() > logins + 1, 15000);
        assertEquals(logins + 2, ProfiloActivityTest.logins());
        assertEquals(subscription, shadowOf(web).getLastLoadedUrl());

        // An ordinary https link is left to the WebView (false) and keeps the activity open; only
        // the buy link finishes it.
        assertFalse(page.shouldOverrideUrlLoading(web, "https://login.service.example/apngateway/wi/registrazione"));
        assertFalse(activity.isFinishing());
        assertTrue(page.shouldOverrideUrlLoading(web, "it.repubblica.m://buy"));
        assertTrue(activity.isFinishing());
    }
}
