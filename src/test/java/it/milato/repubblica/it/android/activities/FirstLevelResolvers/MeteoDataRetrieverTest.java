/*
 * Drives the weather screen opened from the drawer. It reads the forecast pager's text, the day
 * tabs and the daily forecast rows, types into the search box, and picks cities in settings.
 * Requests recorded by StandInServer are counted per path to check which forecast files were
 * fetched and how often. The drawer opening comes from OroscopoDataRetrieverTest and the settings
 * steps from SettingsActivityTest.
 */
package it.milato.repubblica.it.android.activities.FirstLevelResolvers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.SettingsActivityTest;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.AndroidHost;
import standin.Screen;
import standin.StandInServer;
import standin.Taps;

@RunWith(RobolectricTestRunner.class)
public class MeteoDataRetrieverTest {

    private static final String CREDIT = "Previsioni a cura del servizio meteo";
    /**
     * Roma's page for today as the pager text reads it: the morning summary, the current
     * conditions, the evening summary and the credit line last. Tests compare it with startsWith,
     * since the text of further pages may follow.
     */
    private static final String ROMA_OGGI = "Mattino 14°C | Sereno | Roma | 14°C | Sereno | 8Km/h, N | 1021hPa | 55% | Assente | 13°C"
            + " | Sera 19°C | Poco nuvoloso | " + CREDIT;

    /** The forecast screen's pages, once they show the text. */
    static String pagesOnceShown(final Activity meteo, final String text) throws Exception {
        // Polls for up to 15000 ms until a 'pager' view exists and its text contains the target.
        // The pager is looked up again on each poll because it may not exist yet when the wait
        // starts.
        AndroidHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View pager = Screen.find(meteo, "pager");
                return pager != null && Screen.text(pager).contains(text);
            }
        }, 15000);
        return Screen.text(Screen.find(meteo, "pager"));
    }

    static EditText searchBox(Activity meteo) {
        // The search field lives inside the action view of the R.id.menu_meteo_search menu item,
        // so the options menu must already be built when this is called.
        return (EditText) shadowOf(meteo).getOptionsMenu().findItem(R.id.menu_meteo_search).getActionView().findViewById(R.id.search);
    }

    static int requestsFor(String path) {
        int count = 0;
        // Loops over an array copy of the shared request list, so requests the app adds meanwhile
        // do not disturb the iteration. Each request containing the path adds one; for example,
        // two requests under '/Lazio/RM/Roma/' give 2.
        for (String request : StandInServer.shared().requests.toArray(new String[0])) {
            count += request.contains(path) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void drawerWeatherShowsTheDefaultCityByDayAndEachDayDetail() throws Exception {
        Activity meteo = OroscopoDataRetrieverTest.openFromDrawer(SettingsActivityTest.launch(), "Meteo").get();

        assertTrue(pagesOnceShown(meteo, ROMA_OGGI).startsWith(ROMA_OGGI));
        // The tab strip's first child holds the tabs themselves: three days, the first being OGGI.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) Screen.find(meteo, "tabs")).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("OGGI", Screen.text(tabs.getChildAt(0)));
        ImageView icon = Screen.find(meteo, "img_meteo");
        assertNotNull(icon.getDrawable());

        // Choosing the third tab shows that day's page, and the giorno3.xml file for that day must
        // have been requested exactly once.
        tabs.getChildAt(2).performClick();
        assertTrue(pagesOnceShown(meteo, "Mattino 12°C | Poco nuvoloso | Roma").contains("Sera 18°C | Sereno"));
        assertEquals(1, requestsFor("/Lazio/RM/Roma/giorno3.xml"));

        ViewGroup rows = Screen.find(meteo, "daily_forecast_container");
        // Tapping the second row's info area shows its detail while the first row's detail stays
        // hidden.
        rows.getChildAt(1).findViewById(R.id.infoContainer).performClick();
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.detailContaniner).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.detailContaniner).getVisibility());
    }

    @Test
    public void searchBoxSuggestsCitiesAndShowsTheChosenCityForecast() throws Exception {
        Activity meteo = OroscopoDataRetrieverTest.openFromDrawer(SettingsActivityTest.launch(), "Meteo").get();
        pagesOnceShown(meteo, ROMA_OGGI);

        // Typing 'reg' lists both Reggio cities, and position 1 picks Reggio Emilia, whose
        // forecast file is then requested once.
        searchBox(meteo).setText("reg");
        AdapterView<?> suggestions = Screen.find(meteo, "suggestedLocations");
        assertEquals(Arrays.asList("Reggio Calabria (RC)", "Reggio Emilia (RE)"), Screen.rows(suggestions));
        assertEquals(View.VISIBLE, Screen.find(meteo, "suggestedLocationsContainer").getVisibility());
        suggestions.performItemClick(null, 1, 1);

        assertTrue(pagesOnceShown(meteo, "Mattino 8°C | Nuvoloso | Reggio Emilia | 8°C").contains("Mattino 8°C | Nuvoloso | Reggio Emilia | 8°C"));
        assertEquals(1, requestsFor("/Emilia-Romagna/RE/Reggio_Emilia/indice.xml"));
        // After a suggestion is picked, the search box is emptied.
        assertEquals("", searchBox(meteo).getText().toString());
    }

    @Test
    public void aCityThatDoesNotExistIsNeitherSuggestedNorForecast() throws Exception {
        ActivityController<Activity> home = SettingsActivityTest.launch();
        ActivityController<Activity> meteo = OroscopoDataRetrieverTest.openFromDrawer(home, "Meteo");
        pagesOnceShown(meteo.get(), ROMA_OGGI);

        EditText search = searchBox(meteo.get());
        search.setText("atlantide");
        // An unknown name gets no suggestion, and submitting it with the search action leaves
        // Roma's forecast in place.
        assertTrue(Screen.rows(Screen.<AdapterView<?>>find(meteo.get(), "suggestedLocations")).isEmpty());
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AndroidHost.idle(300);
        assertTrue(Screen.text(Screen.find(meteo.get(), "pager")).startsWith(ROMA_OGGI));
        Taps.drawer(meteo.get(), "Home");

        // The same unknown city set in settings makes the reopened weather screen show the 'Città
        // non trovata' toast. The total count of '/indice.xml' requests stays at one, and the
        // content frame shows no credit line.
        ActivityController<Activity> settings = SettingsActivityTest.openSettings(home);
        SettingsActivityTest.choose(settings, 0, "Atlantide", 0);
        SettingsActivityTest.back(home);
        Activity again = OroscopoDataRetrieverTest.openFromDrawer(home, "Meteo").get();
        AndroidHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Città non trovata".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 15000);
        assertEquals("Città non trovata", ShadowToast.getTextOfLatestToast());
        assertEquals(1, requestsFor("/indice.xml"));
        assertFalse(Screen.text(Screen.find(again, "content_frame")).contains(CREDIT));
    }

    @Test
    public void aCityWithAnAccentChosenInSettingsIsForecast() throws Exception {
        ActivityController<Activity> home = SettingsActivityTest.launch();
        // A city whose name has an accented letter, picked in settings, is still found and
        // forecast.
        SettingsActivityTest.choose(SettingsActivityTest.openSettings(home), 0, "Forlì", 0);
        SettingsActivityTest.back(home);

        Activity meteo = OroscopoDataRetrieverTest.openFromDrawer(home, "Meteo").get();

        assertTrue(pagesOnceShown(meteo, "Forlì").contains("Mattino 12°C | Sereno | Forlì | 12°C"));
    }

    @Test
    public void cityChosenInSettingsIsForecastWithNoLocationFix() throws Exception {
        ActivityController<Activity> home = SettingsActivityTest.launch();
        ActivityController<Activity> settings = SettingsActivityTest.openSettings(home);
        // The pick is typed in lower case, yet the forecast reads 'Milano'. The Lombardia file is
        // requested once and no Roma path is requested at all.
        SettingsActivityTest.choose(settings, 0, "milano", 0);
        SettingsActivityTest.back(home);

        Activity meteo = OroscopoDataRetrieverTest.openFromDrawer(home, "Meteo").get();

        assertTrue(pagesOnceShown(meteo, "Mattino 9°C | Nuvoloso | Milano | 9°C").contains("Mattino 9°C | Nuvoloso | Milano | 9°C"));
        assertEquals(1, requestsFor("/Lombardia/MI/Milano/indice.xml"));
        assertEquals(0, requestsFor("/Lazio/RM/Roma/"));
    }
}
