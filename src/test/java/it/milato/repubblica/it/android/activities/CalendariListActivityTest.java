/*
 * Robolectric test of the results screen reached through the "RISULTATI" entry. It checks the
 * first championship's fixture rows, waits for the spinner-triggered reload to finish, picks the
 * second championship and checks that its rows replace the first ones. Date texts come from the
 * shared day helper: day(0) for the first championship and day(1) for the second.
 */
package it.milato.repubblica.it.android.activities;

import static it.milato.repubblica.it.android.activities.FirstLevelResolvers.SportDataRetrieverTest.day;
import static it.milato.repubblica.it.android.activities.FirstLevelResolvers.SportDataRetrieverTest.openSport;
import static it.milato.repubblica.it.android.activities.FirstLevelResolvers.SportDataRetrieverTest.requestsFor;
import static it.milato.repubblica.it.android.activities.FirstLevelResolvers.SportDataRetrieverTest.rowsOnceShown;
import static it.milato.repubblica.it.android.activities.FirstLevelResolvers.SportDataRetrieverTest.tap;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Spinner;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AndroidHost;
import standin.Screen;

@RunWith(RobolectricTestRunner.class)
public class CalendariListActivityTest {

    @Test
    public void resultsHeaderShowsTheCurrentGiornataAndTheSpinnerAnotherChampionship() throws Exception {
        Activity calendari = tap(openSport("RISULTATI"), "RISULTATI");

        // Rows differ by state: the first carries only a score, the second a score plus a date and
        // time, and the third only a date and time.
        assertEquals(Arrays.asList("Aquile - Lupi | 1 - 0", "Tori - Grifoni | 2 - 2 | " + day(0) + " | ore 12:30", "Delfini - Falchi | " + day(0) + " | ore 20:45"),
                rowsOnceShown(calendari, "Delfini - Falchi | " + day(0) + " | ore 20:45"));

        // once laid out, the spinner reports its first selection: the fixtures are loaded again, and a
        // choice made before that load ends would join it
        AndroidHost.idleUntil(() -> requestsFor("calendari.xml?{cmp=A, giornata=12}") == 2, 10000);
        // The request count rises when the reload begins, so a further idle(500) lets that reload
        // end before the choice is made.
        AndroidHost.idle(500);
        Spinner championships = Screen.find(calendari, "calendari_list_cmp_spinner");
        assertEquals("Serie A", championships.getSelectedItem().toString());
        championships.setSelection(1);

        assertEquals(Arrays.asList("Cervi - Orsi | " + day(1) + " | ore 18:00", "Volpi - Gufi | " + day(1) + " | ore 20:30"),
                rowsOnceShown(calendari, "Volpi - Gufi | " + day(1) + " | ore 20:30"));
        assertEquals("Serie B", championships.getSelectedItem().toString());
    }
}
