/*
 * Drives the sport section, reached through the home drawer, and checks its list, pagers, polling
 * and empty state. openSport, startNext and tap store the controller they last started in the
 * static field shown, which the polling test pauses. rowsOnceShown and rowsOnceAre wait on the
 * 'list' rows, and requestsFor counts the shared StandInServer requests per path. Dates in the
 * score rows are computed from today's date.
 */
package it.milato.repubblica.it.android.activities.FirstLevelResolvers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.ListView;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.AndroidHost;
import standin.Screen;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SportDataRetrieverTest {

    /** A day of the served season, as the score rows show it. */
    public static String day(int fromToday) {
        // Formats today plus the offset in the dd/MM/yyyy form the rows use; for example, day(-7)
        // gives the date one week ago.
        return LocalDate.now().plusDays(fromToday).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    /**
     * Controller of the activity these helpers started last. It is null until openSport runs and
     * is replaced on each startNext.
     */
    private static ActivityController<? extends Activity> shown;

    /** The launcher, then the drawer's "Sport": the sport section once the row is shown. */
    public static Activity openSport(String row) throws Exception {
        // Binds the app's declared services before the launcher starts, then waits up to 15000 ms
        // for 'Sport' to appear in 'item2_list'.
        AndroidHost.bindDeclaredServices();
        shown = AndroidHost.start(AndroidHost.launcherIntent());
        Activity home = shown.get();
        AndroidHost.idleUntil(() -> Screen.rows(Screen.<AdapterView<?>>find(home, "item2_list")).contains("Sport"), 15000);
        ListView sections = Screen.find(home, "item2_list");
        sections.performItemClick(null, Screen.rows(sections).indexOf("Sport"), 0);
        Activity sport = startNext(home);
        rowsOnceShown(sport, row);
        return sport;
    }

    /** Starts the activity the app asked for (the host pauses and stops the one it leaves). */
    public static Activity startNext(Activity from) throws Exception {
        // Starts the intent the activity just asked for and moves the field shown to the new
        // controller, so that a later pause or resume applies to the screen in front.
        ActivityController<? extends Activity> next = AndroidHost.start(shadowOf(from).getNextStartedActivity());
        shown = next;
        return next.get();
    }

    /** The activity last started by these helpers, for the system's part (pause, resume). */
    public static ActivityController<? extends Activity> shown() {
        return shown;
    }

    /** The rows of the activity's list, once one of them is the given text. */
    public static List<String> rowsOnceShown(Activity activity, String row) throws Exception {
        AndroidHost.idleUntil(() -> Screen.rows(Screen.<AdapterView<?>>find(activity, "list")).contains(row), 15000);
        return Screen.rows(Screen.<AdapterView<?>>find(activity, "list"));
    }

    /** The rows of the activity's list, once they are the given ones (filled by several answers). */
    public static List<String> rowsOnceAre(Activity activity, List<String> rows) throws Exception {
        // Waits for an exact match rather than containment, because the rows come from several
        // answers and a partial list would otherwise pass.
        AndroidHost.idleUntil(() -> Screen.rows(Screen.<AdapterView<?>>find(activity, "list")).equals(rows), 15000);
        return Screen.rows(Screen.<AdapterView<?>>find(activity, "list"));
    }

    /** Taps the list row showing the text and starts the activity the app asks for. */
    public static Activity tap(Activity activity, String row) throws Exception {
        AdapterView<?> list = Screen.find(activity, "list");
        list.performItemClick(null, Screen.rows(list).indexOf(row), 0);
        return startNext(activity);
    }

    public static int requestsFor(String path) {
        int count = 0;
        // Counts over an array copy of the recorded requests; each request containing the path
        // adds one.
        for (String request : StandInServer.shared().requests.toArray(new String[0])) {
            count += request.contains(path) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void sportShowsTickerLeadGalleriesLiveResultsStandingsAndNewsFlash() throws Exception {
        Activity sport = openSport("ULTIM'ORA");
        // The first row's text is empty. Headings such as 'DIRETTE' and 'CLASSIFICA' precede their
        // rows, and match rows read teams, then score, then date and time where shown.
        List<String> rows = Arrays.asList("",
                "Le Aquile restano in vetta alla classifica | Redazione Sport",
                "Mercato, i nomi caldi di gennaio | Redazione Sport",
                "IN EVIDENZA | Indietro | Avanti",
                "SPORT VARI | Indietro | Avanti",
                "DIRETTE", "Aquile - Lupi | 1 - 0", "Tori - Grifoni | 2 - 2 | " + day(0) + " | ore 12:30", "Delfini - Falchi | " + day(0) + " | ore 20:45",
                "RISULTATI", "Lupi - Tori | 0 - 1 | " + day(-7) + " | ore 15:00", "Aquile - Lupi | 1 - 0", "Tori - Grifoni | 2 - 2 | " + day(0) + " | ore 12:30",
                "CLASSIFICA", "Aquile | 28", "Tori | 25", "Lupi | 22",
                "ULTIM'ORA", "Tennis INTERNAZIONALI", "Calcio SERIE A", "Ciclismo GIRO");

        assertEquals(rows, rowsOnceAre(sport, rows));
        AdapterView<?> list = Screen.find(sport, "list");
        // Row 0 holds the live ticker pager: one page per match, with the score between the teams
        // and no score for an unplayed match.
        assertEquals(Arrays.asList("Aquile | 1 - 0 | Lupi", "Tori | 2 - 2 | Grifoni", "Delfini | Falchi"), Screen.pages(pager(list, 0, "ticker_dirette_pager")));
        // Only pages 1 to 3 of the multimedia pager in row 3 are compared; page 0 is left out.
        assertEquals(Arrays.asList("Il ritorno del capitano | Redazione Sport", "Lo stadio nuovo apre a marzo | Redazione Sport", "Le pagelle del lunedì"),
                Screen.pages(pager(list, 3, "multimediaPager")).subList(1, 4));
        assertTrue(AndroidHost.idleUntil(() -> requestsFor("img.publisher.example/loghi/1.png") == 1, 5000));
    }

    @Test
    public void theLiveBoxAndTickerArePolledEveryTwentySecondsOnlyWhileShown() throws Exception {
        openSport("DIRETTE");
        // Baseline request counts taken once the section is shown; the later checks compare
        // against them.
        int live = requestsFor("dirette/giorno.xml"), ticker = requestsFor("risultati/ticker.xml");
        AndroidHost.idle(1100); // the server's answers stay fresh for a second

        // Advancing the main looper by 20 s must bring exactly one more request for each of the
        // two feeds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(AndroidHost.idleUntil(() -> requestsFor("dirette/giorno.xml") == live + 1 && requestsFor("risultati/ticker.xml") == ticker + 1, 5000));

        // After the pause, another 40 s of looper time adds no request, so both counts stay at the
        // baseline plus one.
        shown().pause();
        AndroidHost.idle(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        AndroidHost.idle(500);
        assertEquals(live + 1, requestsFor("dirette/giorno.xml"));
        assertEquals(ticker + 1, requestsFor("risultati/ticker.xml"));
    }

    @Test
    public void onADayWithoutGamesTheLiveBoxShowsItsEmptyRow() throws Exception {
        // Moves the device clock three days ahead. The expected day parameter is computed as
        // LocalDate.now() plus three, in yyyyMMdd form.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + Duration.ofDays(3).toMillis()); // the device's date

        List<String> rows = rowsOnceShown(openSport("Nessuna diretta in corso"), "Nessuna diretta in corso");

        // The empty row must sit right after the 'DIRETTE' heading.
        assertEquals("Nessuna diretta in corso", rows.get(rows.indexOf("DIRETTE") + 1));
        assertEquals(1, requestsFor("dirette/giorno.xml?{giorno=" + LocalDate.now().plusDays(3).format(DateTimeFormatter.BASIC_ISO_DATE) + "}"));
    }

    private static ViewPager pager(AdapterView<?> list, int row, String id) {
        // Builds the row's view from the adapter and resolves the id name at run time through the
        // package's resources.
        return list.getAdapter().getView(row, null, list).findViewById(list.getResources().getIdentifier(id, "id", list.getContext().getPackageName()));
    }
}
