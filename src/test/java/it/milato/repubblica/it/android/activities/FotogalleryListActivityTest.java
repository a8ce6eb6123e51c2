/*
 * Robolectric test that tapping the photo header row of a section's list opens the gallery list
 * screen. That screen lists only the gallery entries that followed the header in the section.
 */
package it.milato.repubblica.it.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Taps;

@RunWith(RobolectricTestRunner.class)
public class FotogalleryListActivityTest {

    @Test
    public void photoHeaderOfASectionOpensTheGalleryList() throws Exception {
        Activity culture = Taps.drawer(Taps.launch(), "Cultura");
        // The wait is on the text of the last expected row, so the whole list has been drawn
        // before it is compared. The second check waits the same way.
        assertEquals(Arrays.asList(
                "Riapre il museo archeologico | Redazione",
                "Il museo archeologico in tre minuti | Redazione",
                "FOTO",
                "Le vele della regata d'autunno",
                "Fioriture di primavera nei parchi"), Taps.rowsOnceShown(culture, "Fioriture"));

        Activity galleries = Taps.row(culture, "FOTO");

        assertTrue(galleries instanceof FotogalleryListActivity);
        assertEquals(Arrays.asList(
                "Le vele della regata d'autunno",
                "Fioriture di primavera nei parchi"), Taps.rowsOnceShown(galleries, "Fioriture"));
    }
}
