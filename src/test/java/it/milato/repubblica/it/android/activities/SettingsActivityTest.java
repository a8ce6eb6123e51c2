/*
 * Robolectric tests of the settings screen, reached from the home through the profile screen. They
 * pick a local edition, a weather city and a zodiac sign in the settings dialogs and switch
 * notifications off. They then check that the choices are kept on reopening, that a push broadcast
 * posts no notification, and that the chosen edition heads the home's local box on a later launch.
 * The helpers return ActivityControllers so that tests drive pause, stop and destroy themselves,
 * in the order the system uses as screens stack.
 */
package it.milato.repubblica.it.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import it.milato.repubblica.it.android.R;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.AndroidHost;
import standin.Screen;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** The launcher's home, once its rows are shown. */
    public static ActivityController<Activity> launch() throws Exception {
        AndroidHost.bindDeclaredServices();
        ActivityController<Activity> home = AndroidHost.start(AndroidHost.launcherIntent());
        // The home counts as launched once its local-edition row is shown.
        RepubblicaFirstLevelDrawerActivityTest.rowsOnceShown(home.get(), "Roma, nuove piste ciclabili in centro");
        return home;
    }

    /** From the home (paused as it goes under): the menu's profile item, then the profile screen's settings button. */
    public static ActivityController<Activity> openSettings(ActivityController<Activity> home) throws Exception {
        shadowOf(home.get()).clickMenuItem(R.id.menu_home_profile_item);
        // The home is paused after the menu click and before the profile starts, as it goes under.
        home.pause();
        ActivityController<Activity> profilo = AndroidHost.start(shadowOf(home.get()).getNextStartedActivity());
        Screen.find(profilo.get(), "settings_btn").performClick();
        // The profile is paused and stopped before settings starts on top of it.
        profilo.pause().stop();
        final ActivityController<Activity> settings = AndroidHost.start(shadowOf(profilo.get()).getNextStartedActivity());
        AndroidHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView edizione = Screen.find(settings.get(), "edizione_locale_tv");
                // A non-empty local-edition text marks the stored settings as shown, within 15000
                // ms.
                return edizione != null && edizione.getText().length() > 0;
            }
        }, 15000);
        return settings;
    }

    /** The back key, until the given screen under the shown one is back. */
    public static void back(ActivityController<Activity> under) {
        // back() gives the activity now on top. The loop ends only when that is the one held by
        // under.
        while (AndroidHost.back() != under.get()) {
            // the screens between close too
        }
    }

    static String shown(ActivityController<Activity> settings) {
        // All text in the content frame, joined with " | " as the expected strings show.
        return Screen.text(Screen.find(settings.get(), "content_frame"));
    }

    /** Picks the local edition, types the weather city and picks the sign in the settings' dialogs. */
    public static void choose(ActivityController<Activity> controller, int edizione, String city, int segno) {
        Activity settings = controller.get();
        Screen.find(settings, "edizione_locale_btn").performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.genericList)).performItemClick(null, edizione, edizione);
        Screen.find(settings, "localita_meteo_btn").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext_et)).setText(city);
        // The typed city is confirmed with the dialog's positive button. The main looper is idled
        // before the sign button is clicked.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Screen.find(settings, "segno_zodiacale_btn").performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.genericList)).performItemClick(null, segno, segno);
    }

    @Test
    public void settingsFromTheProfileKeepEachChoiceAndSilenceNotifications() throws Exception {
        ActivityController<Activity> home = launch();
        ActivityController<Activity> settings = openSettings(home);
        // The shown defaults before any choice, with notifications switched on.
        assertEquals("Località meteo | Roma | Edizione locale | Roma | Segno zodiacale | Ariete | Notifiche", shown(settings));
        assertTrue(((Switch) Screen.find(settings.get(), "notifiche_swith")).isChecked());

        choose(settings, 1, "Milano", 4);
        Screen.find(settings.get(), "notifiche_swith").performClick();
        // Back to the home, closing settings and the profile, so reopening builds settings anew
        // from the stored values.
        back(home);

        ActivityController<Activity> again = openSettings(home);
        assertEquals("Località meteo | Milano | Edizione locale | Milano | Segno zodiacale | Leone | Notifiche", shown(again));
        assertFalse(((Switch) Screen.find(again.get(), "notifiche_swith")).isChecked());

        // A push broadcast addressed to the app's own package. After the idle, notifications being
        // switched off must leave none posted.
        home.get().sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(home.get().getPackageName())
                .putExtra("com.parse.Data", "{\"title\":\"Notizie\",\"alert\":\"Ultima ora\",\"uri\":\"http://www.publisher.example/\"}"));
        AndroidHost.idle(1000);
        NotificationManager notifications = (NotificationManager) home.get().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void chosenLocalEditionFillsTheHomeBox() throws Exception {
        ActivityController<Activity> home = launch();
        ActivityController<Activity> settings = openSettings(home);
        // Edition 1 with city Roma and sign 0, so only the local edition differs from the
        // defaults.
        choose(settings, 1, "Roma", 0);
        back(home);
        // The home is destroyed so the next launch is a fresh start that reads the stored edition.
        home.pause().stop().destroy();

        // Waits for any row containing "Milano, " as the sign that the Milano box has been filled.
        List<String> rows = RepubblicaFirstLevelDrawerActivityTest.rowsOnceShown(AndroidHost.start(AndroidHost.launcherIntent()).get(), "Milano, ");
        assertTrue(rows.contains("Edizione locale Milano | Cambia"));
        assertFalse(rows.contains("Edizione locale Roma | Cambia"));
    }
}
