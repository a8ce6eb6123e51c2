/*
 * Tests that after a restart with the server stopped, a section still opens using the
 * configuration the app stored on its first run.
 */
package it.milato.repubblica.it.android.core;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AndroidHost;
import standin.Screen;
import standin.StandInServer;
import standin.Taps;

@RunWith(RobolectricTestRunner.class)
public class RepubblicaApplicationTest {

    /** After a restart the configuration comes from what the app stored, not from its memory. */
    @Test
    public void aRestartWithTheServerDownOpensSectionsFromTheStoredConfiguration() throws Exception {
        Activity first = Taps.launch();
        // Waiting for the home rows makes sure the first run fetched its configuration before the
        // restart.
        Taps.rowsOnceShown(first, "Il governo approva la manovra");
        first.finish();
        // onTerminate followed by onCreate stands for a new process; the test application's
        // onCreate drops the singletons a fresh process would not have.
        RuntimeEnvironment.getApplication().onTerminate();
        RuntimeEnvironment.getApplication().onCreate();
        // The server is stopped only after the restart, so every later read must come from stored
        // data.
        StandInServer.shared().stop();

        Activity edition = Taps.drawer(Taps.launch(), "Milano");
        AndroidHost.idle(1000);

        assertEquals("Sezioni | Milano", Screen.text(edition.getActionBar().getCustomView()));
    }
}
