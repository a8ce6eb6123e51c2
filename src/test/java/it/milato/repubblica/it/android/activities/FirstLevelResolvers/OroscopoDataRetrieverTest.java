/*
 * Checks the horoscope screens: the drawer list of the twelve signs, a sign's detail opened from
 * that list or from the home box, and the sign chosen in settings moved to the top. Helpers open a
 * drawer service item and start the activity it asks for, wait for all twelve rows, and start a
 * detail intent and read its content text. openFromDrawer is also used by the weather tests.
 */
package it.milato.repubblica.it.android.activities.FirstLevelResolvers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.OroscopoDetailActivity;
import it.milato.repubblica.it.android.activities.RepubblicaFirstLevelDrawerActivityTest;
import it.milato.repubblica.it.android.activities.SettingsActivityTest;
import it.milato.repubblica.it.android.models.rss.Item;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.AndroidHost;
import standin.Screen;

@RunWith(RobolectricTestRunner.class)
public class OroscopoDataRetrieverTest {

    /**
     * The signs in the list's default order; the settings test checks the reordered list against
     * slices of it.
     */
    private static final List<String> SEGNI = Arrays.asList("Ariete", "Toro", "Gemelli", "Cancro", "Leone", "Vergine",
            "Bilancia", "Scorpione", "Sagittario", "Capricorno", "Acquario", "Pesci");
    /**
     * Leone's detail as the content frame's text reads: the daily line, then label and value
     * pairs.
     */
    private static final String LEONE = "Leone | Siete al centro della scena: approfittatene. | Periodo | 23 luglio - 22 agosto"
            + " | Elemento | Fuoco | Qualità | Fisso | Pianeta | Sole | Colore | Oro | Pietra | Rubino";

    /** Taps the drawer's services item with this name; the shown section screen takes the intent it sends. */
    static ActivityController<Activity> openFromDrawer(ActivityController<Activity> from, String name) throws Exception {
        AdapterView<?> servizi = Screen.find(from.get(), "item3_list");
        // The row's index in 'item3_list' is also passed as the row id. The name must be present,
        // since indexOf returns -1 otherwise.
        int position = Screen.rows(servizi).indexOf(name);
        servizi.performItemClick(null, position, position);
        // The section screen is started through AndroidHost from the intent that the home
        // recorded, and its controller is returned so that callers can drive its lifecycle.
        return AndroidHost.start(shadowOf(from.get()).getNextStartedActivity());
    }

    static List<String> signsOnceShown(final Activity oroscopo) throws Exception {
        AndroidHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Done once the list holds exactly 12 rows. The list is looked up again on each
                // poll since it may appear later.
                return Screen.rows(Screen.<AdapterView<?>>find(oroscopo, "list")).size() == 12;
            }
        }, 15000);
        return Screen.rows(Screen.<AdapterView<?>>find(oroscopo, "list"));
    }

    static String detailOf(Intent intent) throws Exception {
        Activity detail = AndroidHost.start(intent).get();
        // The 100 ms idle lets the detail screen fill its content before its text is read.
        AndroidHost.idle(100);
        return Screen.text(Screen.find(detail, "content_frame"));
    }

    @Test
    public void drawerHoroscopeListsTheSignsAndASignOpensItsDetail() throws Exception {
        Activity oroscopo = openFromDrawer(SettingsActivityTest.launch(), "Oroscopo").get();

        assertEquals(SEGNI, signsOnceShown(oroscopo));

        // Position 4 is Leone in the default order.
        Screen.<AdapterView<?>>find(oroscopo, "list").performItemClick(null, 4, 4);
        Intent intent = shadowOf(oroscopo).getNextStartedActivity();
        assertEquals("Oroscopo", intent.getStringExtra(OroscopoDetailActivity.ARG_TITOLO));
        assertEquals(LEONE, detailOf(intent));
    }

    @Test
    public void homeHoroscopeBoxOpensTheSignDetail() throws Exception {
        final Activity home = SettingsActivityTest.launch().get();
        RepubblicaFirstLevelDrawerActivityTest.homeRowsOnceComplete(home);
        ListView list = Screen.find(home, "list");
        // Moves the list to its last row and idles so that the views of the horoscope box are
        // created before 'oroscopoPager' is looked up.
        list.setSelection(list.getAdapter().getCount() - 1);
        AndroidHost.idle(100);
        ViewGroup pager = Screen.find(home, "oroscopoPager");

        assertEquals("Ariete", Screen.text(pager.getChildAt(0)));
        pager.getChildAt(0).performClick();

        Intent intent = shadowOf(home).getNextStartedActivity();
        // Opened from the home box, the intent carries 'HOME' as its analytics sender, and the
        // detail starts with Ariete's daily line and period.
        assertEquals("HOME", intent.getStringExtra("analytics_sender"));
        assertTrue(detailOf(intent).startsWith("Ariete | Giornata piena di energia: buone notizie dal lavoro. | Periodo | 21 marzo - 20 aprile"));
    }

    @Test
    public void signChosenInSettingsComesFirstAndOpensFromThere() throws Exception {
        ActivityController<Activity> home = SettingsActivityTest.launch();
        ActivityController<Activity> settings = SettingsActivityTest.openSettings(home);
        // Picks position 7, Scorpione, in the sign dialog, then reopens the dialog to check that
        // this sign is shown in bold while Ariete is not.
        Screen.find(settings.get(), "segno_zodiacale_btn").performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.genericList)).performItemClick(null, 7, 7);
        Screen.find(settings.get(), "segno_zodiacale_btn").performClick();
        ListView picker = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.genericList);
        Typeface scorpione = ((TextView) picker.getAdapter().getView(7, null, picker).findViewById(R.id.text)).getTypeface();
        Typeface ariete = ((TextView) picker.getAdapter().getView(0, null, picker).findViewById(R.id.text)).getTypeface();
        assertEquals(Typeface.BOLD, scorpione.getStyle());
        // A null typeface stands for the default one, which counts as normal here.
        assertTrue(ariete == null || ariete.getStyle() == Typeface.NORMAL);
        SettingsActivityTest.back(home);

        Activity oroscopo = openFromDrawer(home, "Oroscopo").get();
        List<String> signs = signsOnceShown(oroscopo);
        // Scorpione moves to the top. The seven signs before it shift down one place, so Ariete
        // goes to index 1, while the four after it keep indices 8 to 11.
        assertEquals("Scorpione", signs.get(0));
        assertEquals(SEGNI.subList(0, 7), signs.subList(1, 8));
        assertEquals(SEGNI.subList(8, 12), signs.subList(8, 12));
        Screen.<AdapterView<?>>find(oroscopo, "list").performItemClick(null, 0, 0);
        // Clicking the first row passes the sign as a serializable Item, whose title must be
        // Scorpione.
        Item first = (Item) shadowOf(oroscopo).getNextStartedActivity().getSerializableExtra(OroscopoDetailActivity.ARG_SEGNO_ZODIACALE);
        assertEquals("Scorpione", first.title);
    }
}
