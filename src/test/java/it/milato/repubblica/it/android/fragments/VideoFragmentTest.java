/*
 * Tests that a video linked from a section is looked up and opens the video page, and that the
 * play button's intent carries the video's URL. videoPage is shared with the player tests: it goes
 * from the launcher through a drawer item and a row, and waits until the play button exists.
 */
package it.milato.repubblica.it.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.milato.repubblica.it.android.activities.DetailActivityTest;
import standin.AndroidHost;
import standin.Screen;
import standin.Taps;

@RunWith(RobolectricTestRunner.class)
public class VideoFragmentTest {

    /** From the launcher, the drawer item, then the row: the video page, once its play button shows. */
    public static Activity videoPage(String drawerItem, String row) throws Exception {
        final Activity detail = Taps.row(Taps.drawer(Taps.launch(), drawerItem), row);
        // Handles the interstitial ad first, because the page content only shows after that.
        DetailActivityTest.noInterstitialAd(detail);
        // Waits up to 15 s for the play button, since the page fills it in only after loading.
        assertTrue(AndroidHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screen.find(detail, "play_btn") != null;
            }
        }, 15000));
        return detail;
    }

    @Test
    public void aVideoLinkInASectionIsLookedUpByItsIdAndOpensTheVideoPage() throws Exception {
        Activity detail = videoPage("Cultura", "Il museo archeologico in tre minuti");

        // The container shows the title, the subtitle, then the "I PIÙ LETTI" block with its rows.
        assertEquals("Il museo archeologico in tre minuti | Le sale riaperte, con la direttrice | I PIÙ LETTI | Borsa, chiusura in rialzo | Il governo approva la manovra", Screen.text(Screen.find(detail, "container")));
        Screen.find(detail, "play_btn").performClick();
        Intent player = shadowOf(detail).getNextStartedActivity();
        // The player intent carries the video's own URL, which differs from the section link that
        // opened the page.
        assertEquals("http://video.publisher.example/media/v3401.mp4", player.getStringExtra("video_url"));
    }
}
