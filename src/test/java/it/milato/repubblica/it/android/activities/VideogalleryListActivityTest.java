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
}
