/*
 * Robolectric tests of search. Words typed in the home menu's search box open the search list
 * screen with the words as an extra. That screen lists the matching entries under the words in
 * capitals, can search again from its own box, shows a no-data fragment when nothing matches, and
 * sends no request for empty words. Request counts come from the shared server's log through
 * requestsFor.
 */
package it.milato.repubblica.it.android.activities;

import static it.milato.repubblica.it.android.activities.RepubblicaFirstLevelDrawerActivityTest.requestsFor;
import static it.milato.repubblica.it.android.activities.RepubblicaFirstLevelDrawerActivityTest.rowsOnceShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.fragments.LoadingFragment;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AndroidHost;
import standin.Screen;
import standin.Taps;

@RunWith(RobolectricTestRunner.class)
public class SearchListActivityTest {

    /** Types the words into the search box of the menu item and presses the keyboard's search key. */
    static void search(Activity activity, int itemId, String words) {
        // The menu item's action view is expanded first, since the search box belongs to that
        // action view. Setting the text and firing IME_ACTION_SEARCH stands for pressing the
        // keyboard's search key.
        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(itemId);
        item.expandActionView();
        EditText box = (EditText) item.getActionView().findViewById(R.id.search);
        box.setText(words);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** From the launcher, searches the words in the home menu's box and shows the screen the home opens. */
    static Activity searchFromHome(String words) throws Exception {
        Activity home = Taps.launch();
        search(home, R.id.menu_home_search_item, words);
        // The home must start SearchListActivity with the words passed unchanged in
        // searchKeywords.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(words, opened.getStringExtra("searchKeywords"));
        return AndroidHost.start(opened).get();
    }

    @Test
    public void homeSearchBoxListsTheEntriesHavingTheWordsAndTheScreenBoxSearchesAgain() throws Exception {
        Activity search = searchFromHome("governo scuola");

        // The first row is the heading, the words in capitals: "governo scuola" gives "GOVERNO
        // SCUOLA". The wait is on the last entry.
        assertEquals(Arrays.asList(
                "GOVERNO SCUOLA",
                "Scuola, il ministro presenta la riforma | Redazione",
                "Il governo approva il decreto sulle scuole | Anna Verdi",
                "Mario Bianchi: \"Il governo ascolti gli insegnanti\" | Redazione"), rowsOnceShown(search, "Mario Bianchi"));
        // The query appears in the log as "?{q=...}". Exactly one such entry means the search was
        // sent once.
        assertEquals(1, requestsFor("feeds.publisher.example/search/atom.xml?{q=governo scuola}"));

        // A second search from the screen's own menu item must replace the list, heading included.
        search(search, R.id.menu_search_find_item, "borsa banche");

        assertEquals(Arrays.asList("BORSA BANCHE", "Borsa, le banche trainano il rialzo | Luca Neri"), rowsOnceShown(search, "Borsa, le banche"));
    }

    @Test
    public void wordsMatchingNothingShowTheNoDataMessage() throws Exception {
        // The screen is started directly with the extra, skipping the home. Declared services are
        // bound first, as the launch helpers do.
        AndroidHost.bindDeclaredServices();
        final FragmentActivity search = AndroidHost.<FragmentActivity>start(new Intent(RuntimeEnvironment.getApplication(), SearchListActivity.class)
                .putExtra("searchKeywords", "oroscopo cinese")).get();

        // Polls for up to 15000 ms for the fragment tagged NoDataFoundFragment.
        AndroidHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return search.getSupportFragmentManager().findFragmentByTag("NoDataFoundFragment") != null;
            }
        }, 15000);

        Fragment noData = search.getSupportFragmentManager().findFragmentByTag("NoDataFoundFragment");
        assertNotNull(noData);
        assertEquals("Nessun risultato trovato", ((TextView) noData.getView().findViewById(R.id.message)).getText().toString());
        // The empty result still comes from one sent request.
        assertEquals(1, requestsFor("feeds.publisher.example/search/atom.xml?{q=oroscopo cinese}"));
    }

    @Test
    public void anEmptyBoxOpensTheSearchScreenWhichRequestsNothingAndHidesLoading() throws Exception {
        final Activity search = searchFromHome("");

        // with the configuration loaded, a search with words would have been sent
        assertTrue(AndroidHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A non-null container marks the screen as set up. The extra 300 ms idle leaves
                // room for any request to be sent.
                return ((SearchListActivity) search).getContainer() != null;
            }
        }, 15000));
        AndroidHost.idle(300);

        // The folder prefix matches any search request, so 0 means none was sent at all.
        assertEquals(0, requestsFor("feeds.publisher.example/search/"));
        assertTrue(Screen.rows(Screen.<AdapterView<?>>find(search, "list")).isEmpty());
        // The framework's fragment manager is checked here, not the support one, so no loading
        // fragment may remain in its content frame.
        assertFalse(search.getFragmentManager().findFragmentById(R.id.content_frame) instanceof LoadingFragment);
    }
}
