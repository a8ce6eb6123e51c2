/*
 * Checks that the Spettacoli section shows four stories, led by the festival story, and then the
 * 'Altre notizie' overflow row.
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
public class SpettacoliDataRetrieverTest {

    @Test
    public void theSpettacoliOpeningLeadsAndTheOrdinaryOpeningFallsToTheOverflow() throws Exception {
        Activity section = Taps.drawer(Taps.launch(), "Spettacoli");

        // Order matters here: the festival story must come first, and exactly four stories must
        // precede the overflow row.
        assertEquals(Arrays.asList(
                "Festival del cinema, ecco il programma | Redazione",
                "Musica, il tour estivo parte da Roma | Redazione",
                "Teatro, la nuova stagione al Piccolo | Redazione",
                "Serie tv, le novità del mese | Redazione",
                "Altre notizie"),
                Taps.rowsOnceShown(section, "Altre notizie"));
    }
}
