/*
 * Checks the premium content: the home's premium box, with its logo and an 'Altro' row that opens
 * the premium sections, and the drawer's 'Plus' item, which lists the premium feeds. Public
 * helpers wait for given rows in the 'list' view and open either the home or the premium screen so
 * that other tests can reuse them. openPlusFromDrawer goes through home first, so the box has
 * loaded before the drawer is used.
 */
package it.milato.repubblica.it.android.activities.FirstLevelResolvers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ImageView;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.RepubblicaFirstLevelDrawerActivity;
import it.milato.repubblica.it.android.models.display.Article;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AndroidHost;
import standin.Screen;
import standin.Taps;

@RunWith(RobolectricTestRunner.class)
public class RepubblicaPlusDataRetrieverTest {

    /**
     * First row of the home's premium box, used both as the wait target and to locate the box's
     * view.
     */
    public static final String BOX_TOP = "Il dossier sulle nuove autostrade | Mario Bianchi";
    /**
     * Expected last row of the premium sections' list.
     */
    public static final String LAST_FEED = "Il personaggio della settimana | Giulia Blu";

    public static List<String> rowsOnceShown(final Activity activity, final String... texts) throws Exception {
        // Polls for up to 15000 ms until every given text is among the list rows. With no texts,
        // containsAll of an empty list is true at once.
        AndroidHost.idleUntil(() -> Screen.rows(Screen.<AdapterView<?>>find(activity, "list")).containsAll(Arrays.asList(texts)), 15000);
        return Screen.rows(Screen.<AdapterView<?>>find(activity, "list"));
    }

    /** The launcher once its home, premium box included, is shown. */
    public static Activity home() throws Exception {
        Activity home = Taps.launch();
        rowsOnceShown(home, BOX_TOP);
        return home;
    }

    /** The launcher, then the drawer's premium item: the premium sections once their feeds are shown. */
    public static Activity openPlusFromDrawer() throws Exception {
        Activity home = home();
        AdapterView<?> sections = Screen.find(home, "item2_list");
        int plus = Screen.rows(sections).indexOf("Plus");
        // The index is also passed as the row id. 'Plus' must be in 'item2_list', since indexOf
        // yields -1 otherwise.
        sections.performItemClick(null, plus, plus);
        Activity activity = AndroidHost.start(shadowOf(home).getNextStartedActivity()).get();
        rowsOnceShown(activity, LAST_FEED, "Cultura, i libri della settimana | Elena Rosa");
        return activity;
    }

    @Test
    public void drawerPlusShowsEachPremiumFeedInItsRowsUnderThePremiumMark() throws Exception {
        Activity activity = openPlusFromDrawer();
        AdapterView<?> list = Screen.find(activity, "list");

        assertEquals(Arrays.asList(
                "L'analisi: i conti pubblici dopo la manovra | Paolo Rossi",
                "Le tabelle della manovra | Paolo Rossi",
                "Il reportage dalle zone del maltempo | Sara Gialli",
                "Il commento sulla chiusura della borsa | Marco Viola",
                "Cultura, i libri della settimana | Elena Rosa",
                LAST_FEED), Screen.rows(list));
        // Every adapter item must be an Article flagged as premium, including items whose rows are
        // not on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertTrue(((Article) list.getAdapter().getItem(i)).isPremium);
        }
        ImageView logo = (ImageView) activity.getActionBar().getCustomView().findViewById(R.id.icon);
        // The action bar icon must come from the premium logo resource, checked through the
        // resource id the shadow drawable was created from.
        assertEquals(R.drawable.ic_la_repubblica_plus_box_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void homePremiumBoxCarriesTheMarkAndItsBottomRowOpensThePremiumSections() throws Exception {
        Activity home = home();
        AdapterView<?> list = Screen.find(home, "list");
        List<String> rows = Screen.rows(list);
        // The view of the box's top row is built from the adapter, and its 'imgLogo' child must
        // show the premium logo.
        ImageView logo = Screen.find(list.getAdapter().getView(rows.indexOf(BOX_TOP), null, list), "imgLogo");
        assertEquals(R.drawable.ic_la_repubblica_plus_box_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());

        // Tapping 'Altro' must start the first-level drawer activity with the R_PLUS type read
        // back from its intent, and that screen must reach the last premium row.
        list.performItemClick(null, rows.indexOf("Altro"), rows.indexOf("Altro"));

        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(RepubblicaFirstLevelDrawerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(FirstLevelDataResolver.Type.R_PLUS, FirstLevelDataResolver.Type.readFromIntent(intent));
        assertTrue(rowsOnceShown(AndroidHost.start(intent).get(), LAST_FEED).contains(LAST_FEED));
    }
}
