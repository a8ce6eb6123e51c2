package it.milato.repubblica.it.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AndroidHost;
import standin.Screen;
import standin.Taps;

@RunWith(RobolectricTestRunner.class)
public class VideogalleryListActivityTest {

    @Test
    public void coverHeaderOfTheVideoSectionOpensTheVideoArchive() throws Exception {
        AndroidHost.bindDeclaredServices();
        Activity tv = Taps.drawer(AndroidHost.start(AndroidHost.launcherIntent()).get(), "Video");

        Activity archive = Taps.row(tv, "IN COPERTINA");

        assertTrue(archive instanceof VideogalleryListActivity);
        assertEquals(Arrays.asList("Intervista al ministro", "La piazza in festa"), Taps.rowsOnceShown(archive, "La piazza in festa"));
        assertEquals("Sezioni | Archivio video", Screen.text(archive.getActionBar().getCustomView()));
    }

    @Test
    public void categoryHeaderOfTheVideoSectionOpensThatCategorysVideos() throws Exception {
        AndroidHost.bindDeclaredServices();
        Activity tv = Taps.drawer(AndroidHost.start(AndroidHost.launcherIntent()).get(), "Video");

        Activity category = Taps.row(tv, "CRONACA");

        assertTrue(category instanceof VideogalleryListActivity);
        assertEquals(Arrays.asList("Incendio nel porto"), Taps.rowsOnceShown(category, "Incendio nel porto"));
        assertEquals("Sezioni | Cronaca", Screen.text(category.getActionBar().getCustomView()));
    }
}
