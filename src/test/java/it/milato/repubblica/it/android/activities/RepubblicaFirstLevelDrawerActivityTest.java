package it.milato.repubblica.it.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

@RunWith(RobolectricTestRunner.class)
public class RepubblicaFirstLevelDrawerActivityTest {

    private static final String LEAD = "Il governo approva la manovra";
    private static final String LOCAL = "Roma, nuove piste ciclabili in centro";

    static Activity launch() throws Exception {
        AndroidHost.bindDeclaredServices();
        return AndroidHost.start(AndroidHost.launcherIntent()).get();
    }

    public static List<String> rowsOnceShown(final Activity activity, final String text) throws Exception {
        AndroidHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screen.rows(Screen.<AdapterView<?>>find(activity, "list")).toString().contains(text);
            }
        }, 15000);
        return Screen.rows(Screen.<AdapterView<?>>find(activity, "list"));
    }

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
                return rows.contains(LEAD + " | Redazione | 135 | 42") && rows.contains(LOCAL) && rows.contains("CARTA E INCHIOSTRO")
                        && rows.contains("Viaggio nelle città del futuro") && rows.contains("OROSCOPO");
            }
        }, 15000);
        return Screen.rows(Screen.<AdapterView<?>>find(activity, "list"));
    }

    @Test
    public void launcherShowsTheServedHomeInItsZonesWithCountsLocalBoxAndDrawer() throws Exception {
        Activity activity = launch();
        List<String> rows = homeRowsOnceComplete(activity);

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
        assertEquals(Arrays.asList("Roma", "Milano"), Screen.rows(Screen.<AdapterView<?>>find(activity, "item1_list")));
        assertEquals("Home", Screen.rows(Screen.<AdapterView<?>>find(activity, "item2_list")).get(0));
        assertTrue(Screen.rows(Screen.<AdapterView<?>>find(activity, "item2_list")).contains("Sport"));
    }

    @Test
    public void refreshLoadsTheHomeFeedAgain() throws Exception {
        Activity activity = launch();
        rowsOnceShown(activity, LOCAL);
        AndroidHost.idle(1500); // the server's answers stay fresh for a second
        int before = requestsFor("feeds.publisher.example/home/atom.xml");

        shadowOf(activity).clickMenuItem(R.id.menu_home_refresh_item);

        assertTrue(AndroidHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requestsFor("feeds.publisher.example/home/atom.xml") > before;
            }
        }, 15000));
        assertTrue(rowsOnceShown(activity, LEAD).toString().contains(LEAD));
    }

    @Test
    public void withoutNetworkAndStoredConfigurationTheOfflineViewShows() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Activity activity = launch();
        AndroidHost.idle(1000);

        assertNotNull(((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(NoConnectionFragment.TAG));
        assertEquals(View.VISIBLE, Screen.find(activity, "offline_view").getVisibility());
        assertEquals(0, requestsFor("app_v7_2_android_config.json"));
    }

    @Test
    public void withTheServerDownTheStoredConfigurationStillFillsTheDrawer() throws Exception {
        AndroidHost.bindDeclaredServices();
        ActivityController<Activity> first = AndroidHost.start(AndroidHost.launcherIntent());
        rowsOnceShown(first.get(), LOCAL);
        first.pause().stop().destroy(); // closed: the system pauses, stops and destroys it
        StandInServer.shared().stop();

        Activity again = launch();
        AndroidHost.idle(3000);

        assertEquals(Arrays.asList("Roma", "Milano"), Screen.rows(Screen.<AdapterView<?>>find(again, "item1_list")));
        assertTrue(Screen.rows(Screen.<AdapterView<?>>find(again, "item2_list")).contains("Economia"));
    }
}
