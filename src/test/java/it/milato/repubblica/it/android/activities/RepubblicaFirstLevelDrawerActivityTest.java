/*
 * Robolectric tests of the launcher's first-level screen. They cover the home list built from the
 * served feeds with its counts and boxes, the drawer's local-edition and section lists, and
 * switching sections inside the same activity. They also cover a refresh after the served feed
 * changes, the offline view when there is neither network nor stored configuration, and a drawer
 * filled from stored configuration while the server is stopped. The helpers poll the main list
 * until the wanted text appears and count entries in the shared server's request log. Other test
 * classes import rowsOnceShown and requestsFor.
 */
package it.milato.repubblica.it.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.fragments.NoConnectionFragment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.AndroidHost;
import standin.Screen;
import standin.StandInServer;
import standin.Taps;

@RunWith(RobolectricTestRunner.class)
public class RepubblicaFirstLevelDrawerActivityTest {

    /**
     * The home's lead headline. The refresh test swaps it in the feed so that it can tell old
     * content from new.
     */
    private static final String LEAD = "Il governo approva la manovra";
    /**
     * A row of the local-edition box. Tests wait for it before acting on a loaded home.
     */
    private static final String LOCAL = "Roma, nuove piste ciclabili in centro";

    /**
     * Polls for up to 15000 ms until the joined string of the list's rows contains text. Because
     * it is a substring match, a fragment such as "Milano, " matches any row that holds it.
     */
    public static List<String> rowsOnceShown(final Activity activity, final String text) throws Exception {
        AndroidHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screen.rows(Screen.<AdapterView<?>>find(activity, "list")).toString().contains(text);
            }
        }, 15000);
        // The rows are read again after the wait instead of reusing a value from inside the
        // polling callback.
        return Screen.rows(Screen.<AdapterView<?>>find(activity, "list"));
    }

    /**
     * Counts log entries that contain path anywhere. A partial path such as a search feed's folder
     * therefore counts every search request to it, and none gives 0.
     */
    static int requestsFor(String path) {
        int count = 0;
        for (String request : StandInServer.shared().requests.toArray(new String[0])) {
            count += request.contains(path) ? 1 : 0;
        }
        return count;
    }

    /** The home's rows once every box of it is in: the counts, the local, blog, premium and horoscope boxes. */
    public static List<String> homeRowsOnceComplete(final Activity activity) throws Exception {
        AndroidHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String rows = Screen.rows(Screen.<AdapterView<?>>find(activity, "list")).toString();
                // The lead is matched with its two count figures appended, so the wait also covers
                // the counts being filled in. The other four markers each stand for one later box.
                return rows.contains(LEAD + " | Redazione | 135 | 42") && rows.contains(LOCAL) && rows.contains("CARTA E INCHIOSTRO")
                        && rows.contains("Viaggio nelle città del futuro") && rows.contains("OROSCOPO");
            }
        }, 15000);
        return Screen.rows(Screen.<AdapterView<?>>find(activity, "list"));
    }

    @Test
    public void launcherShowsTheServedHomeInItsZonesWithCountsLocalBoxAndDrawer() throws Exception {
        Activity activity = Taps.launch();
        List<String> rows = homeRowsOnceComplete(activity);

        // The whole home in display order. Blank strings are rows with no text.
        assertEquals(Arrays.asList(
                "08:00",
                "",
                LEAD + " | Redazione | 135 | 42",
                "", // the announced app's row (an image only), after the lead
                "Borsa, chiusura in rialzo | Redazione",
                "Scuola, il nuovo calendario | Redazione",
                "Il meteo del fine settimana | Redazione",
                "Maltempo al nord, allerta in tre regioni | Redazione | 25 | 7",
                "Il dossier sulle nuove autostrade | Mario Bianchi",
                "Intervista alla ministra dell'istruzione | Anna Verdi",
                "Viaggio nelle città del futuro | Luca Neri",
                "Altro",
                "Sport",
                "Serie A, la capolista vince ancora | Redazione",
                "Edizione locale Roma | Cambia",
                "Roma, riapre la linea C della metro | Redazione",
                LOCAL + " | Redazione",
                "BLOG",
                "PICCOLE COSE | Il caffè al bar e le piccole abitudini | Marco Bianchi",
                "CARTA E INCHIOSTRO | Perché leggiamo ancora i giornali | Laura Verdi",
                "OROSCOPO",
                ""), rows);
        // The two drawer lists: local editions, and sections with Home first.
        assertEquals(Arrays.asList("Roma", "Milano"), Screen.rows(Screen.<AdapterView<?>>find(activity, "item1_list")));
        assertEquals("Home", Screen.rows(Screen.<AdapterView<?>>find(activity, "item2_list")).get(0));
        assertTrue(Screen.rows(Screen.<AdapterView<?>>find(activity, "item2_list")).contains("Sport"));
    }

    /** The drawer's intent goes to the screen already shown (as Android hands it on), which then shows the tapped section. */
    @Test
    public void drawerSectionsShowOnTheSameScreenAndHomeBringsTheHomeBack() throws Exception {
        Activity home = Taps.launch();
        // The home must be loaded before the drawer is used.
        rowsOnceShown(home, LOCAL);

        Activity section = Taps.drawer(home, "Tecnologia");
        // The drawer hands its intent to the activity already shown, so the same instance comes
        // back.
        assertSame(home, section);
        List<String> rows = rowsOnceShown(section, "Le app per risparmiare energia");
        assertEquals("Smartphone pieghevoli, la prova sul campo | Redazione", rows.get(0));
        // The section's rows replace the home's instead of being added to them.
        assertFalse(rows.toString().contains(LEAD));

        // Home from the drawer returns the same instance again. The full home is awaited, and none
        // of the section's rows may remain.
        assertSame(home, Taps.drawer(section, "Home"));
        assertTrue(homeRowsOnceComplete(home).contains(LEAD + " | Redazione | 135 | 42"));
        assertFalse(Screen.rows(Screen.<AdapterView<?>>find(home, "list")).toString().contains("Smartphone"));
    }

    /** The served home feed changes while the home is shown: the refresh shows the new lead, and so does a later start. */
    @Test
    public void refreshAndALaterStartShowTheHomeFeedAsNowServed() throws Exception {
        Activity activity = Taps.launch();
        rowsOnceShown(activity, LOCAL);
        // The feed file is read from disk, its lead headline is replaced, and the result is stored
        // in the server's changed map under the feed's path. The refresh is then expected to pick
        // that up.
        String feed = new String(Files.readAllBytes(Paths.get("stubs/server/content/feeds.publisher.example/home/atom.xml")), StandardCharsets.UTF_8);
        StandInServer.shared().changed.put("feeds.publisher.example/home/atom.xml", feed.replace(LEAD, "La manovra passa alla Camera").getBytes(StandardCharsets.UTF_8));
        AndroidHost.idle(1500); // the server's answers stay fresh for a second

        // The refresh comes from the home's menu item.
        shadowOf(activity).clickMenuItem(R.id.menu_home_refresh_item);

        List<String> rows = rowsOnceShown(activity, "La manovra passa alla Camera | Redazione | 135 | 42");
        assertTrue(rows.contains("La manovra passa alla Camera | Redazione | 135 | 42"));
        assertFalse(rows.toString().contains(LEAD));

        // A second change follows. The back key closes the home, and a fresh launch must show this
        // newer lead.
        StandInServer.shared().changed.put("feeds.publisher.example/home/atom.xml", feed.replace(LEAD, "La manovra approvata al Senato").getBytes(StandardCharsets.UTF_8));
        AndroidHost.idle(1500);
        AndroidHost.back();

        assertTrue(rowsOnceShown(Taps.launch(), "La manovra approvata al Senato | Redazione | 135 | 42").contains("La manovra approvata al Senato | Redazione | 135 | 42"));
    }

    @Test
    public void withoutNetworkAndStoredConfigurationTheOfflineViewShows() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network at all.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Activity activity = Taps.launch();
        // A fixed 1000 ms idle, since there is no list text to wait on in the offline case.
        AndroidHost.idle(1000);

        assertNotNull(((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(NoConnectionFragment.TAG));
        assertEquals(View.VISIBLE, Screen.find(activity, "offline_view").getVisibility());
        // No configuration request is sent, so the offline view is chosen before the server is
        // contacted.
        assertEquals(0, requestsFor("app_v7_2_android_config.json"));
    }

    @Test
    public void withTheServerDownTheStoredConfigurationStillFillsTheDrawer() throws Exception {
        // A first launch with the server up lets the configuration be stored. The activity is then
        // closed and the server stopped before the second launch.
        AndroidHost.bindDeclaredServices();
        ActivityController<Activity> first = AndroidHost.start(AndroidHost.launcherIntent());
        rowsOnceShown(first.get(), LOCAL);
        first.pause().stop().destroy(); // closed: the system pauses, stops and destroys it
        StandInServer.shared().stop();

        Activity again = Taps.launch();
        // A fixed 3000 ms idle, then both drawer lists are checked against what the first launch
        // loaded.
        AndroidHost.idle(3000);

        assertEquals(Arrays.asList("Roma", "Milano"), Screen.rows(Screen.<AdapterView<?>>find(again, "item1_list")));
        assertTrue(Screen.rows(Screen.<AdapterView<?>>find(again, "item2_list")).contains("Economia"));
    }
}
