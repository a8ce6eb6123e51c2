/*
 * Checks that the drawer's 'Video' item opens a list with the lead videos first, then the 'IN
 * COPERTINA' block, then one block per category, each heading followed by its videos, under the
 * title 'Sezioni | Video'.
 */
package it.milato.repubblica.it.android.activities.FirstLevelResolvers;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Screen;
import standin.Taps;

@RunWith(RobolectricTestRunner.class)
public class RepubblicaTvDataRetrieverTest {

    @Test
    public void drawerVideoShowsTheLeadVideosTheCoverAndEachCategoryWithItsVideos() throws Exception {
        Activity tv = Taps.drawer(Taps.launch(), "Video");

        // The first lead row pairs a title with its subtitle. Upper-case rows are block headings;
        // for example, 'CRONACA' holds one video.
        assertEquals(Arrays.asList(
                "Il vertice europeo in due minuti | Le decisioni dei capi di governo, spiegate",
                "Alluvione, le immagini dal drone",
                "IN COPERTINA",
                "Intervista al ministro",
                "La piazza in festa",
                "CRONACA",
                "Incendio nel porto",
                "SPORT",
                "Il gol della domenica"), Taps.rowsOnceShown(tv, "Il gol della domenica"));
        assertEquals("Sezioni | Video", Screen.text(tv.getActionBar().getCustomView()));
    }
}
