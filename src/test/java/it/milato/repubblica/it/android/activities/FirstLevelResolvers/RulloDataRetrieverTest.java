/*
 * Checks that the Ambiente section shows four story rows and then the 'Altre notizie' overflow
 * row, with nothing else in the list.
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
public class RulloDataRetrieverTest {

    @Test
    public void onlyTheListZoneIsShownFourRowsBeforeTheOverflow() throws Exception {
        Activity section = Taps.drawer(Taps.launch(), "Ambiente");

        // The full list is compared, so rows from any other zone shown before or after these four
        // would fail the test.
        assertEquals(Arrays.asList(
                "Api, una legge per proteggerle | Redazione",
                "Plastica, il divieto arriva nei parchi | Redazione",
                "Fiumi in secca in tre regioni | Redazione",
                "Boschi, piantati mille alberi | Redazione",
                "Altre notizie"),
                Taps.rowsOnceShown(section, "Altre notizie"));
    }
}
