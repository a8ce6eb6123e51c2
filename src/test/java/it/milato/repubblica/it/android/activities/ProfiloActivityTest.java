/*
 * Robolectric tests of the profile screen: reaching it from the drawer and the home menu, signing
 * in through the login web page that the shared server serves, and checking that the signed-in
 * user is stored and shown. The stored user is checked both in the application object and in
 * shared preferences, and is shown on the profile and in the drawer. The helpers count login
 * requests in the server's request log and wait for the profile fragment to fill the content
 * frame. Tests move activities through their lifecycle by hand with ActivityController, in the
 * order the system would use as screens stack and unstack.
 */
package it.milato.repubblica.it.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.FirstLevelResolvers.RepubblicaPlusDataRetrieverTest;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.core.SharedPreferencesManager;
import it.milato.repubblica.it.android.fragments.ProfiloFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.AndroidHost;
import standin.Browser;
import standin.Screen;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ProfiloActivityTest {

    /** The device logins the app has sent to the sign-in service. */
    public static int logins() {
        // Works on an array copy of the server's request log and counts each entry that begins
        // with the login POST prefix. An empty log gives 0.
        int count = 0;
        for (String request : StandInServer.shared().requests.toArray(new String[0])) {
            count += request.startsWith("POST login.publisher.example/apngateway/login") ? 1 : 0;
        }
        return count;
    }

    /** The profile page's own view, once shown. */
    public static View profile(final Activity activity) throws Exception {
        // Polls for up to 15000 ms until the content frame holds a ProfiloFragment. The view is
        // only read once that wait has seen the profile fragment in place.
        AndroidHost.idleUntil(() -> ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ProfiloFragment, 15000);
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    @Test
    public void drawerLoginSignsInOnTheServedLoginPageAndTheProfileShowsTheStoredUser() throws Exception {
        Activity home = RepubblicaPlusDataRetrieverTest.home();
        // The drawer's login button starts the profile screen. Its intent is taken from the home's
        // started-activity queue and started as the system would start it.
        Screen.find(((RepubblicaBaseDrawerActivity) home).mMenuFragment.getView(), "login_btn").performClick();
        ActivityController<Activity> profiloController = AndroidHost.start(shadowOf(home).getNextStartedActivity());
        Activity profilo = profiloController.get();
        View page = profile(profilo);
        // Before sign-in, the profile shows its login button and hides the user line.
        assertEquals(View.VISIBLE, Screen.find(page, "login_btn").getVisibility());
        assertEquals(View.GONE, Screen.find(page, "user_tv").getVisibility());

        Screen.find(page, "login_btn").performClick();
        Intent loginIntent = shadowOf(profilo).getNextStartedActivity();
        // The profile asks the login screen for its page by the key "LOGIN_PAGE", not by a full
        // address.
        assertEquals("LOGIN_PAGE", loginIntent.getStringExtra("landing_url"));
        // The profile is paused as it goes under the login screen. The resume near the end is when
        // the profile is expected to show the stored user.
        profiloController.pause();
        ActivityController<Activity> loginController = AndroidHost.start(loginIntent);
        Activity login = loginController.get();
        WebView web = Screen.find(login, "web_view");
        String deviceId = RepubblicaApplication.getInstance().deviceId;
        String url = shadowOf(web).getLastLoadedUrl();
        // The loaded address must carry this install's device id. Only the start of the address is
        // compared, so the value after the hash parameter is not checked.
        assertTrue(url, url.startsWith("https://login.service.example/apngateway/wi/dev.profile?app_id=YOUR_APP_ID&app_version=1&dev_id=" + deviceId + "&hash="));
        assertTrue(Browser.get(url).contains("<form method=\"post\" action=\"/apngateway/wi/dev.profile\">"));

        // the form as the page posts it, then the page's callback to the app
        String signedIn = Browser.post("https://login.service.example/apngateway/wi/dev.profile", "dev_id=" + deviceId + "&username=mario.rossi&password=segreta");
        // The server's reply to the posted form holds the callback link. The web view client must
        // claim that link and return true instead of loading it. Claiming it is what the test then
        // expects to finish the login screen.
        assertTrue(signedIn.contains("it.repubblica.m://profilo.close/--/--/--/L"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "it.repubblica.m://profilo.close/--/--/--/L"));
        AndroidHost.idleUntil(() -> login.isFinishing(), 15000);

        assertTrue(login.isFinishing());
        // The signed-in profile id must be kept both in memory and in shared preferences.
        assertEquals("mario.rossi", RepubblicaApplication.getInstance().getUserProfile().profile.profile_id);
        assertEquals("mario.rossi", SharedPreferencesManager.getUserProfile(RuntimeEnvironment.getApplication()).profile.profile_id);
        // The login screen is torn down before the profile resumes, as when a finishing screen
        // closes on top of another.
        loginController.pause().stop().destroy();
        profiloController.resume();
        assertEquals(View.GONE, Screen.find(page, "login_btn").getVisibility());
        assertEquals("mario.rossi", ((TextView) Screen.find(page, "user_tv")).getText().toString());
        // The drawer's login button now shows the logged-in label.
        assertEquals(profilo.getString(R.string.menu_profile_logged),
                ((TextView) Screen.find(((RepubblicaBaseDrawerActivity) profilo).mMenuFragment.getView(), "login_btn")).getText().toString());
    }

    @Test
    public void menusAndDrawerOpenTheProfileAndTheSubscriptionAndPersonalDataPages() throws Exception {
        Activity home = RepubblicaPlusDataRetrieverTest.home();

        // Robolectric's getNextStartedActivity takes the oldest queued intent. Reading it right
        // after each click pairs every intent with its click.
        shadowOf(home).clickMenuItem(R.id.menu_home_profile_item);
        Intent profilo = shadowOf(home).getNextStartedActivity();
        shadowOf(home).clickMenuItem(R.id.menu_detail_subscription);
        Intent subscription = shadowOf(home).getNextStartedActivity();
        Screen.find(((RepubblicaBaseDrawerActivity) home).mMenuFragment.getView(), "subscribe_btn").performClick();
        Intent drawerSubscription = shadowOf(home).getNextStartedActivity();
        shadowOf(home).clickMenuItem(R.id.menu_detail_login);
        Intent personalData = shadowOf(home).getNextStartedActivity();

        // Subscription from the menu, subscription from the drawer and personal data all open
        // ProfiloWebActivity. They differ only in their landing_url key.
        for (Intent page : new Intent[] {subscription, drawerSubscription, personalData}) {
            assertEquals(ProfiloWebActivity.class.getName(), page.getComponent().getClassName());
        }
        assertEquals("INFO_SUBSCRIPTION_PAGE", subscription.getStringExtra("landing_url"));
        assertEquals("INFO_SUBSCRIPTION_PAGE", drawerSubscription.getStringExtra("landing_url"));
        assertEquals("PERSONAL_DATA_PAGE", personalData.getStringExtra("landing_url"));
        // Without a sign-in, the profile opened from the menu shows the login button and hides the
        // user line.
        View page = profile(AndroidHost.start(profilo).get());
        assertEquals(View.VISIBLE, Screen.find(page, "login_btn").getVisibility());
        assertEquals(View.GONE, Screen.find(page, "user_tv").getVisibility());
    }
}
