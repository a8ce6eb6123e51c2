/*
 * Checks the lead-and-list layout on the Viaggi section opened from the drawer: one lead and four
 * list rows come before "Altre notizie".
 */
package it.milato.repubblica.it.android.activities.FirstLevelResolvers;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Taps;

@RunWith(RobolectricTestRunner.class)
public class AperturaRulloDataRetrieverTest {

    @Test
    public void theLeadAndFourListRowsBeforeTheOverflowAndNoSideZone() throws Exception {
        Activity section = Taps.drawer(Taps.launch(), "Viaggi");

        // Exact list equality also proves that no side-zone rows follow the overflow row.
        assertEquals(Arrays.asList(
                "Borghi d'Italia, i dieci più belli | Redazione",
                "In treno lungo la costa ligure | Redazione",
                "Sentieri delle Dolomiti | Redazione",
                "Isole minori, come arrivarci | Redazione",
                "Città d'arte in bicicletta | Redazione",
                "Altre notizie"),
                Taps.rowsOnceShown(section, "Altre notizie"));
    }
}
