/*
 * Checks the Salute section: three stories, then the 'BENESSERE' heading followed by the two
 * stories of its box as the last rows.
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
public class SaluteDataRetrieverTest {

    @Test
    public void entriesOfTheRightColumnKeysFillItsBoxAfterTheZones() throws Exception {
        Activity section = Taps.drawer(Taps.launch(), "Salute");

        // The rows after 'BENESSERE' belong to its box. Any other row slipping in between them, or
        // after them, breaks the exact comparison.
        assertEquals(Arrays.asList(
                "Vaccini, la campagna d'autunno | Redazione",
                "Dormire bene, i consigli degli esperti | Redazione",
                "Allergie, il calendario dei pollini | Redazione",
                "BENESSERE",
                "Camminare dieci minuti al giorno | Redazione",
                "Le tisane della sera | Redazione"),
                Taps.rowsOnceShown(section, "Le tisane della sera"));
    }
}
