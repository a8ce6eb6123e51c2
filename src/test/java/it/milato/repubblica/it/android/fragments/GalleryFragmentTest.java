/*
 * Tests a photo gallery opened from the Foto section. It checks the first page's layout, then
 * pages through with the next and previous buttons, wrapping around at both ends. shown reads the
 * counter and the caption of the page tagged with the pager's current item.
 */
package it.milato.repubblica.it.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.DetailActivity;
import it.milato.repubblica.it.android.activities.DetailActivityTest;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AndroidHost;
import standin.Screen;
import standin.Taps;

@RunWith(RobolectricTestRunner.class)
public class GalleryFragmentTest {

    /** "counter | caption" of the picture the gallery shows. */
    private static String shown(Activity detail) {
        ViewPager pager = Screen.find(detail, "multimediaPager");
        // Pages carry tags of the form "position_N", so current item 0 finds "position_0".
        View page = pager.findViewWithTag("position_" + pager.getCurrentItem());
        return Screen.<TextView>find(detail, "gallery_counter_tv").getText() + " | " + Screen.<TextView>find(page, "summary_tv").getText();
    }

    @Test
    public void galleryFromTheListPagesThroughItsPicturesAndCaptionsRoundTheEnds() throws Exception {
        Activity photos = Taps.drawer(Taps.launch(), "Foto");

        final Activity detail = Taps.row(photos, "Le vele della regata");
        assertTrue(detail instanceof DetailActivity);
        DetailActivityTest.noInterstitialAd(detail);
        // The counter is filled only once the gallery has loaded, so the test waits until its text
        // is non-empty.
        assertTrue(AndroidHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView counter = Screen.find(detail, "gallery_counter_tv");
                return counter != null && counter.getText().length() > 0;
            }
        }, 15000));

        assertEquals("Le vele della regata d'autunno", Screen.<TextView>find(detail, "title_bold").getText().toString());
        assertEquals("1 di 3 | La partenza dal molo, alle dieci", shown(detail));
        // the first page is whole on opening: its picture at the pager's picture height, its caption under it
        AndroidHost.idle(100);
        ViewPager pager = Screen.find(detail, "multimediaPager");
        View first = pager.findViewWithTag("position_0");
        int picture = detail.getResources().getDimensionPixelSize(R.dimen.images_pager_height);
        assertEquals(picture, Screen.find(first, "imgLarge").getHeight());
        // The pager is exactly as tall as the picture plus its caption container, so the whole
        // first page is visible.
        assertEquals(picture + Screen.find(first, "summary_container").getHeight(), pager.getHeight());
        Screen.find(detail, "buttonNext").performClick();
        assertEquals("2 di 3 | Le barche al giro di boa", shown(detail));
        Screen.find(detail, "buttonPrev").performClick();
        // From picture 2, the first previous goes to 1 and the second wraps round to the last: "3
        // di 3".
        Screen.find(detail, "buttonPrev").performClick();
        assertEquals("3 di 3 | L'arrivo dei vincitori al tramonto", shown(detail));
    }
}
