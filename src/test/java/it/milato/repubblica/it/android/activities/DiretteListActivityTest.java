/*
 * Robolectric tests of the list of live games reached from the DIRETTE header in the sport
 * section. They check today's rows and the date header, switch the day through the date picker the
 * header opens, and check that the picked day survives opening a match and coming back to the
 * list. A day with no games shows one placeholder row.
 */
package it.milato.repubblica.it.android.activities;

import static it.milato.repubblica.it.android.activities.FirstLevelResolvers.SportDataRetrieverTest.day;
import static it.milato.repubblica.it.android.activities.FirstLevelResolvers.SportDataRetrieverTest.openSport;
import static it.milato.repubblica.it.android.activities.FirstLevelResolvers.SportDataRetrieverTest.rowsOnceAre;
import static it.milato.repubblica.it.android.activities.FirstLevelResolvers.SportDataRetrieverTest.shown;
import static it.milato.repubblica.it.android.activities.FirstLevelResolvers.SportDataRetrieverTest.tap;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.AndroidHost;
import standin.Screen;

@RunWith(RobolectricTestRunner.class)
public class DiretteListActivityTest {

    private static String title(int fromToday) {
        // Header text for a day counted from today, formatted with the default locale: full
        // weekday, day, full month and year.
        return "Dirette di " + LocalDate.now().plusDays(fromToday).format(DateTimeFormatter.ofPattern("EEEE, d MMMM yyyy"));
    }

    private static List<String> today() {
        // Today's three games, in the order the list shows them: in play, still to start,
        // finished.
        return Arrays.asList("Aquile - Lupi | 1 - 0", "Delfini - Falchi | " + day(0) + " | ore 20:45", "Tori - Grifoni | 2 - 2 | " + day(0) + " | ore 12:30");
    }

    /** Opens the picker from the list's date header and chooses the day. */
    private static List<String> choose(Activity dirette, int fromToday, List<String> rows) throws Exception {
        // Clicking the header container opens the date picker; the short idle lets the dialog show
        // before it is fetched.
        Screen.find(dirette, "dirette_list_button_container").performClick();
        AndroidHost.idle(100);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate day = LocalDate.now().plusDays(fromToday);
        // DatePicker months are zero-based, so month value 5 is passed as 4.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return rowsOnceAre(dirette, rows);
    }

    @Test
    public void liveHeaderListsTodaysGamesByStateAndThePickedDayIsKept() throws Exception {
        Activity dirette = tap(openSport("DIRETTE"), "DIRETTE");
        // Controller of the list activity, kept so the list can be restarted after the match
        // screen is closed.
        ActivityController<? extends Activity> list = shown();

        assertEquals(today(), rowsOnceAre(dirette, today()));
        assertEquals(title(0), ((TextView) Screen.find(dirette, "dirette_list_text")).getText().toString());

        List<String> yesterday = Arrays.asList("Leoni - Squali | 3 - 1 | " + day(-1) + " | ore 21:00");
        assertEquals(yesterday, choose(dirette, -1, yesterday));
        assertEquals(title(-1), ((TextView) Screen.find(dirette, "dirette_list_text")).getText().toString());

        tap(dirette, yesterday.get(0));
        // Closing the match screen and then restarting and resuming the list acts like going back;
        // the list must still show the picked day, yesterday, and its title.
        shown().pause().stop().destroy();
        list.restart().resume();
        AndroidHost.idle(500);
        assertEquals(yesterday, Screen.rows(Screen.<AdapterView<?>>find(dirette, "list")));
        assertEquals(title(-1), ((TextView) Screen.find(dirette, "dirette_list_text")).getText().toString());
    }

    @Test
    public void aDayWithoutGamesShowsTheEmptyList() throws Exception {
        Activity dirette = tap(openSport("DIRETTE"), "DIRETTE");
        rowsOnceAre(dirette, today());

        // Three days ahead has no games, so the list holds only the placeholder row.
        assertEquals(Arrays.asList("Nessuna partita oggi"), choose(dirette, 3, Arrays.asList("Nessuna partita oggi")));
    }
}
