/*
 * Starts the launcher with its declared services bound, waits until the home list is loaded, and
 * checks the two announcements loaded at start. The update announcement is a dialog shown once
 * even across resume cycles, whose positive button opens the store page. The other app's
 * announcement is a home row holding only an image, whose tap opens that app's page. The home
 * field carries the controller from homeRows to the assertions.
 */
package it.milato.repubblica.it.android.models.updates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.Button;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.AndroidHost;
import standin.Screen;

/** The announcements the application loads at its start (stand-in list: an update of this app, and another app shown as a home row). */
@RunWith(RobolectricTestRunner.class)
public class RemoteUpdatesTaskTest {

    /**
     * Set only by homeRows, so every test must call it before touching home.
     */
    private ActivityController<Activity> home;

    /** The launcher's home rows once loaded (counts and local box too); the announcement row, an image only, reads as "". */
    private List<String> homeRows() throws Exception {
        AndroidHost.bindDeclaredServices();
        home = AndroidHost.start(AndroidHost.launcherIntent());
        AndroidHost.idleUntil(() -> {
            // The home counts as loaded once its count row and a known headline both appear in the
            // rendered rows.
            String rows = Screen.rows(Screen.<AdapterView<?>>find(home.get(), "list")).toString();
            return rows.contains("| 135 | 42") && rows.contains("Roma, nuove piste ciclabili in centro");
        }, 15000);
        // Rows are read again after the wait so they reflect the loaded list and not the state
        // when polling began.
        return Screen.rows(Screen.<AdapterView<?>>find(home.get(), "list"));
    }

    @Test
    public void theAppUpdateIsAnnouncedOnceAndItsButtonOpensTheStore() throws Exception {
        homeRows();
        // Two pause and resume cycles; the dialog count must still be one, so resuming does not
        // announce again.
        home.pause().resume();
        home.pause().resume();

        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Nuova versione", shadowOf(dialog).getTitle());
        assertEquals("È disponibile la versione 7.3 con le dirette sportive.", shadowOf(dialog).getMessage());
        Button update = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Aggiorna", update.getText());

        update.performClick();
        // Idles the main looper so any work the click queued runs before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=it.milato.repubblica.it.android", store.getDataString());
    }

    @Test
    public void theAnnouncedAppRowInTheHomeOpensItsPage() throws Exception {
        List<String> rows = homeRows();
        int row = 0;
        // The row after the lead headline is the announcement; if the headline were missing the
        // scan would run past the list and fail the test.
        while (!rows.get(row).startsWith("Il governo approva la manovra")) {
            row++;
        }
        row++; // the announced app's row (an image only) comes after the lead
        assertEquals("", rows.get(row));
        AdapterView<?> list = Screen.find(home.get(), "list");

        // The row's view is built through the adapter and passed as the clicked view, with the row
        // index as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);

        Intent page = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://apps.newsportal.example/meteo/", page.getDataString());
    }
}
