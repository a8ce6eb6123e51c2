/*
 * Tests that headers in the drawer's Video section open a VideogalleryListActivity showing that
 * header's videos. The helper folds the rows and the action bar title into one string to compare.
 */
package it.milato.repubblica.it.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Screen;
import standin.Taps;

@RunWith(RobolectricTestRunner.class)
public class VideogalleryListActivityTest {

    /** The drawer's video section, then the row with the header: "rows | title" of the video list it opens. */
    private static String listFromVideoSection(String header, String lastRow) throws Exception {
        Activity tv = Taps.drawer(Taps.launch(), "Video");

        Activity list = Taps.row(tv, header);

        assertTrue(list instanceof VideogalleryListActivity);
        // The rows list prints in brackets and the title follows, for example "[Incendio nel
        // porto] | Sezioni | Cronaca".
        return Taps.rowsOnceShown(list, lastRow) + " | " + Screen.text(list.getActionBar().getCustomView());
    }

    @Test
    public void coverHeaderOfTheVideoSectionOpensTheVideoArchive() throws Exception {
        assertEquals("[Intervista al ministro, La piazza in festa] | Sezioni | Archivio video", listFromVideoSection("IN COPERTINA", "La piazza in festa"));
    }

    @Test
    public void categoryHeaderOfTheVideoSectionOpensThatCategorysVideos() throws Exception {
        assertEquals("[Incendio nel porto] | Sezioni | Cronaca", listFromVideoSection("CRONACA", "Incendio nel porto"));
    }
}
