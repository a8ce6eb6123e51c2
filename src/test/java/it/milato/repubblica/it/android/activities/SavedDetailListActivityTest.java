/*
 * Robolectric tests of saved articles. Two articles are saved from the detail screen and listed in
 * the saved list reached from the detail's button. One is then opened after the server is stopped,
 * both are deleted together in a multi-select action mode, and the empty saved list is also
 * reached from the profile. The helpers move activities through their lifecycle by hand through
 * instrumentation. startNext pauses and stops the caller before starting the intent it queued,
 * goBack brings the lower screen back, and passTime advances the main looper's clock.
 */
package it.milato.repubblica.it.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.fragments.DetailArticleFragment;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AndroidHost;
import standin.Screen;
import standin.StandInServer;
import standin.Taps;

@RunWith(RobolectricTestRunner.class)
public class SavedDetailListActivityTest {

    static void saveOnceItsPictureShows(final FragmentActivity detail) throws Exception {
        // Each poll first advances 100 ms of looper time. It then ends once the header image is
        // hidden or has a drawable, so the save is made only after the picture has settled, within
        // 10000 ms.
        AndroidHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                passTime(100);
                ImageView picture = Screen.find(DetailActivityTest.content(detail).getView(), "header_image");
                return picture.getVisibility() == View.GONE || picture.getDrawable() != null;
            }
        }, 10000);
        shadowOf(detail).clickMenuItem(R.id.menu_detail_save);
    }

    /** The back key on the top activity, as the system handles it: the top one closes and the one below comes back. */
    static void goBack(Activity top, Activity below) {
        // The back press comes first, then the top is paused and stopped. The screen below is
        // restarted, started and resumed, the order for a stopped activity returning, and a final
        // idle runs the posted work. The top is not destroyed here.
        top.onBackPressed();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(top);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(top);
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(below);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(below);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(below);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main looper's clock (animations, delayed deliveries). */
    public static void passTime(long millis) {
        // idleFor moves the looper's clock forward and runs every task that falls due within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the activity the given one asked for, on top of it, as the system would: the one below pauses and stops. */
    static Activity startNext(Activity from) throws Exception {
        // The queued intent is taken before the caller is paused, so it is the one the caller's
        // own click produced.
        Intent next = shadowOf(from).getNextStartedActivity();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(from);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(from);
        return AndroidHost.start(next).get();
    }

    @Test
    public void savedArticlesAreListedFromTheDrawerOpenOfflineAndAreDeletedTogether() throws Exception {
        FragmentActivity detail = DetailActivityTest.openArticle(DetailActivityTest.ARTICLE);
        saveOnceItsPictureShows(detail);
        // The first save confirms with a toast.
        assertEquals("Articolo salvato", ShadowToast.getTextOfLatestToast());
        DetailActivityTest.textOnceShown(detail, "Borsa, chiusura in rialzo");
        // The first related article opens in the same detail screen and is saved as the second
        // entry.
        DetailActivityTest.viewsWithId(DetailActivityTest.content(detail).getView(), R.id.relatedContainer).get(0).performClick();
        DetailActivityTest.textOnceShown(detail, "Bene i titoli bancari.");
        saveOnceItsPictureShows(detail);

        Screen.find(detail, "saved_article_btn").performClick();
        Activity saved = startNext(detail);
        ListView list = Screen.find(saved, "list");
        // The list keeps the order in which the articles were saved.
        assertEquals(Arrays.asList(DetailActivityTest.ARTICLE + " | Redazione", "Borsa, chiusura in rialzo | Redazione"), Screen.rows(list));

        // With the server stopped, the opened article must come from what was stored when it was
        // saved.
        StandInServer.shared().stop();
        list.performItemClick(list.getChildAt(0), 0, 0);
        FragmentActivity offline = (FragmentActivity) startNext(saved);
        String text = Screen.text(offline.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView());
        assertTrue(offline.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DetailArticleFragment);
        // Title, author, date line, summary and body, joined by the Screen.text separator.
        assertEquals(DetailActivityTest.ARTICLE + " | Redazione | ore 08:00 del 01 maggio 2016"
                + " | Via libera del consiglio dei ministri alla legge di bilancio."
                + " | Il consiglio dei ministri ha approvato la manovra.\n\nIl testo passa ora alle Camere.", text);

        goBack(offline, saved);
        list = Screen.find(saved, "list");
        // A long click on the first row starts the selection, and a click on the second row adds
        // to it, so the bar counts 2.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        passTime(500); // the action mode's bar slides in
        assertTrue(Screen.text(saved.getWindow().getDecorView()).contains("2 articoli da eliminare"));
        Screen.find(saved, "action_delete").performClick();
        AndroidHost.idle(100);

        // After the delete, the empty view shows and the list has zero rows.
        assertEquals(View.VISIBLE, Screen.find(saved, "emptySavedDetail").getVisibility());
        assertEquals(0, Screen.rows(Screen.<ListView>find(saved, "list")).size());
    }

    @Test
    public void theProfileOpensTheSavedList() throws Exception {
        // A fresh test has saved nothing, so the list reached through the profile's button is
        // empty.
        Activity home = Taps.launch();
        Screen.find(home, "login_btn").performClick();
        Activity profile = startNext(home);
        Screen.find(profile, "saved_article_btn").performClick();
        Activity saved = startNext(profile);

        assertTrue(saved instanceof SavedDetailListActivity);
        assertEquals(View.VISIBLE, Screen.find(saved, "emptySavedDetail").getVisibility());
    }
}
