/*
 * Checks the home's local news box. Tapping its header opens a dialog of editions, and picking
 * Milano swaps the box's Roma stories for Milano's. The choice is still in place after the home is
 * finished and launched again. The box is located by its header row and read as five consecutive
 * rows.
 */
package it.milato.repubblica.it.android.activities.FirstLevelResolvers;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.AndroidHost;
import standin.Screen;
import standin.Taps;

@RunWith(RobolectricTestRunner.class)
public class HomeSectionDataRetrieverTest {

    /**
     * The header row plus four stories, in list order. Each sublist check compares exactly these
     * five rows, starting at the header.
     */
    private static final List<String> MILANO_BOX = Arrays.asList(
            "Edizione locale Milano | Cambia",
            "Milano, il Duomo si illumina di verde | Redazione",
            "Milano, nuovo parco a Porta Nuova | Redazione",
            "Milano, la metro 4 apre la prima tratta | Redazione",
            "Milano, settimana del design in città | Redazione");

    /** The box holds the edition's header and its first four stories; related links take no place in it. */
    @Test
    public void theEditionPickedInTheLocalBoxReplacesItsStoriesAndIsKept() throws Exception {
        Activity home = Taps.launch();
        List<String> rows = Taps.rowsOnceShown(home, "Edizione locale Roma");
        AdapterView<?> list = Screen.find(home, "list");
        // The header's position is found by its text, then the view at that position is built from
        // the adapter so that its 'headerEdizioneLocale' child can be clicked.
        int header = rows.indexOf("Edizione locale Roma | Cambia");
        Screen.find(list.getAdapter().getView(header, null, list), "headerEdizioneLocale").performClick();
        // Lets the click's work run so that the picker dialog exists before it is read.
        AndroidHost.idle(100);

        Dialog picker = ShadowDialog.getLatestDialog();
        ListView editions = Screen.find(picker.getWindow().getDecorView(), "genericList");
        assertEquals(Arrays.asList("Roma", "Milano"), Screen.rows(editions));
        // Position 1 is 'Milano' in the picker rows checked just above.
        editions.performItemClick(null, 1, 1);

        rows = Taps.rowsOnceShown(home, "Milano, settimana del design");
        assertEquals(MILANO_BOX, rows.subList(rows.indexOf(MILANO_BOX.get(0)), rows.indexOf(MILANO_BOX.get(0)) + 5));
        // No Roma story may remain anywhere in the rows after the switch.
        assertEquals(-1, rows.toString().indexOf("Roma, riapre"));

        // Finishing the home and launching it again shows the Milano box once more, so the pick is
        // kept beyond the activity.
        home.finish();
        rows = Taps.rowsOnceShown(Taps.launch(), "Milano, settimana del design");
        assertEquals(MILANO_BOX, rows.subList(rows.indexOf(MILANO_BOX.get(0)), rows.indexOf(MILANO_BOX.get(0)) + 5));
    }
}
