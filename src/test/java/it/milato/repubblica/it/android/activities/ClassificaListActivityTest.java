/*
 * Robolectric test of the standings screen reached through the "CLASSIFICA" entry. It checks the
 * first championship's six-team table and waits out the spinner-triggered reload as the results
 * test does. It then picks the entry at index 2, whose table comes split by groups.
 */
package it.milato.repubblica.it.android.activities;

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
public class ClassificaListActivityTest {

    @Test
    public void standingsHeaderShowsTheWholeTableAndTheSpinnerAChampionshipByGroups() throws Exception {
        Activity classifica = tap(openSport("CLASSIFICA"), "CLASSIFICA");

        // Rows are team and points, in falling points order from 28 down to 12.
        assertEquals(Arrays.asList("Aquile | 28", "Tori | 25", "Lupi | 22", "Grifoni | 20", "Delfini | 17", "Falchi | 12"),
                rowsOnceShown(classifica, "Falchi | 12"));

        // once laid out, the spinner reports its first selection: the table is loaded again, and a
        // choice made before that load ends would join it
        AndroidHost.idleUntil(() -> requestsFor("classifiche.xml?{cmp=A, giornata=12}") == 2, 10000);
        AndroidHost.idle(500);
        ((Spinner) Screen.find(classifica, "classifica_list_cmp_spinner")).setSelection(2);

        // Each "Girone" row heads the two teams of its group, with points never rising within a
        // group.
        assertEquals(Arrays.asList("Girone A", "Leoni | 3", "Squali | 0", "Girone B", "Pantere | 1", "Orche | 1"),
                rowsOnceShown(classifica, "Orche | 1"));
    }
}
