/*
 * Robolectric tests that an article's tag buttons, and web links to a topic or person, open a list
 * of the entries carrying that tag. The helper startedBy waits until a screen has asked to start
 * another activity, then starts that activity. The helper tapTag keeps polling until the tag cloud
 * holds the exact button to press. The tests go from search to article to tag list, check the rows
 * shown, and check through requestsFor that each tag feed was requested exactly once.
 */
package it.milato.repubblica.it.android.activities;

import static it.milato.repubblica.it.android.activities.RepubblicaFirstLevelDrawerActivityTest.requestsFor;
import static it.milato.repubblica.it.android.activities.RepubblicaFirstLevelDrawerActivityTest.rowsOnceShown;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AndroidHost;
import standin.Screen;

@RunWith(RobolectricTestRunner.class)
public class TagListActivityTest {

    /** Waits until the activity has started another one, and shows that one. */
    static Activity startedBy(final Activity activity, long timeoutMillis) throws Exception {
        AndroidHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peekNextStartedActivity leaves the intent in the queue, so the
                // getNextStartedActivity below still finds it.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        }, timeoutMillis);
        // getNextStartedActivity removes the intent from the queue, so a later startedBy on the
        // same screen waits for a new start instead of getting this one again.
        return AndroidHost.start(shadowOf(activity).getNextStartedActivity()).get();
    }

    /** Taps the article's tag button with the given text, once the tag cloud shows it. */
    static void tapTag(final Activity detail, final String text) throws Exception {
        final ArrayList<View> found = new ArrayList<>();
        AndroidHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // FIND_VIEWS_WITH_TEXT matches text case-insensitively and by substring, so
                // "SCUOLA" could also hit a title such as "Scuola, il ministro…"; the loop below
                // keeps only a Button whose text is exactly equal.
                detail.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                for (View view : found) {
                    if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
                        // The result of performClick ends the poll once the click is handled;
                        // returning false makes idleUntil try again on its next pass.
                        return view.performClick();
                    }
                }
                return false;
            }
        }, 15000);
    }

    @Test
    public void tappingAnArticleTagListsTheEntriesCarryingThatTopicOrPerson() throws Exception {
        Activity search = SearchListActivityTest.searchFromHome("riforma");
        rowsOnceShown(search, "Scuola, il ministro presenta la riforma");
        AdapterView<?> list = Screen.find(search, "list");
        // performItemClick needs a row view, a position and an id, so the view for position 1 is
        // built through the adapter.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
        // A timeout of 0 is used because the tap has already happened; the link tests pass 15000
        // for a cold start.
        Activity detail = startedBy(search, 0);
        DetailActivityTest.noInterstitialAd(detail);

        tapTag(detail, "SCUOLA");
        Activity topic = startedBy(detail, 0);

        // The first row is the tag in capitals, and each later row reads "title | author".
        assertEquals(Arrays.asList(
                "SCUOLA",
                "Scuola, il ministro presenta la riforma | Redazione",
                "Il governo approva il decreto sulle scuole | Anna Verdi",
                "Mario Bianchi: \"Il governo ascolti gli insegnanti\" | Redazione"), rowsOnceShown(topic, "Mario Bianchi:"));
        // The topic feed is asked for with the tag in lower case ("scuola"), although the button
        // shows "SCUOLA".
        assertEquals(1, requestsFor("feeds.publisher.example/argomenti/atom.xml?{tag=\"scuola\"}"));

        // Going back returns to the same article, so the second tag can be found in the same
        // detail activity.
        AndroidHost.back();
        tapTag(detail, "MARIO BIANCHI");
        Activity person = startedBy(detail, 0);

        assertEquals(Arrays.asList(
                "MARIO BIANCHI",
                "Scuola, il ministro presenta la riforma | Redazione",
                "Mario Bianchi: \"Il governo ascolti gli insegnanti\" | Redazione"), rowsOnceShown(person, "Mario Bianchi:"));
        // Unlike the topic feed, the person feed keeps the name's case: "Mario Bianchi", not
        // "mario bianchi".
        assertEquals(1, requestsFor("feeds.publisher.example/protagonisti/atom.xml?{tag=\"Mario Bianchi\"}"));
    }

    @Test
    public void tagLinksOpenTheListOfTheirTopicOrPerson() throws Exception {
        AndroidHost.bindDeclaredServices();
        Intent link = AndroidHost.launcherIntent().setAction(Intent.ACTION_VIEW).setData(Uri.parse("http://www.repubblica.it/argomenti/calcio"));
        // The activity that handles the link starts the topic list itself, so startedBy waits up
        // to 15 s for that start.
        Activity topic = startedBy(AndroidHost.start(link).get(), 15000);

        assertEquals(Arrays.asList("CALCIO", "Calcio, la nazionale in ritiro a Coverciano | Redazione"), rowsOnceShown(topic, "Calcio,"));

        // The same intent is reused with only its data changed; this link uses https and the
        // protagonisti path.
        link.setData(Uri.parse("https://www.repubblica.it/protagonisti/ferretti"));
        Activity person = startedBy(AndroidHost.start(link).get(), 15000);

        assertEquals(Arrays.asList("FERRETTI", "Calcio, la nazionale in ritiro a Coverciano | Redazione"), rowsOnceShown(person, "Calcio,"));
        assertEquals(1, requestsFor("feeds.publisher.example/protagonisti/atom.xml?{tag=\"ferretti\"}"));
    }
}
