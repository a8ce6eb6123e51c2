/*
 * Checks that the Economia section, opened from the drawer, shows the market ticker row second in
 * its list, after the first story and before the remaining ones.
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
public class EconomiaDataRetrieverTest {

    @Test
    public void theMarketTickerFromTheIndexFeedFollowsTheLead() throws Exception {
        Activity section = Taps.drawer(Taps.launch(), "Economia");

        // The ticker row 'Borsa: 21.345 | +0,85%' is expected at index 1, right after the lead
        // story, and its text is also what the wait is keyed on.
        assertEquals(Arrays.asList(
                "Pil, la crescita supera le attese | Redazione",
                "Borsa: 21.345 | +0,85%",
                "Pensioni, cosa cambia dal primo gennaio | Redazione",
                "Mutui, tassi ancora in calo | Redazione"),
                Taps.rowsOnceShown(section, "Borsa: 21.345"));
    }
}
