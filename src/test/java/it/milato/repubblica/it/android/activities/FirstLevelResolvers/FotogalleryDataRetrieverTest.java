/*
 * Checks that the drawer's 'Foto' item opens a screen that lists two galleries, one row per
 * gallery title, under the action bar title 'Sezioni | Foto'.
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
public class FotogalleryDataRetrieverTest {

    @Test
    public void drawerPhotosListsTheGalleriesOfTheFeed() throws Exception {
        Activity photos = Taps.drawer(Taps.launch(), "Foto");

        // Gallery rows carry only a title, with no byline, unlike the story rows of the other
        // sections.
        assertEquals(Arrays.asList(
                "Le vele della regata d'autunno",
                "Fioriture di primavera nei parchi"), Taps.rowsOnceShown(photos, "Fioriture"));
        assertEquals("Sezioni | Foto", Screen.text(photos.getActionBar().getCustomView()));
    }
}
