/*
 * Tests the sport section's news-flash header. It should open a list headed by the section name
 * and today's date, with the flashes newest first. Tapping a flash should open its text once the
 * detail's interstitial ad fails to load. adView finds the ad view by walking the view tree.
 */
package it.milato.repubblica.it.android.activities;

import static it.milato.repubblica.it.android.activities.FirstLevelResolvers.SportDataRetrieverTest.openSport;
import static it.milato.repubblica.it.android.activities.FirstLevelResolvers.SportDataRetrieverTest.rowsOnceShown;
import static it.milato.repubblica.it.android.activities.FirstLevelResolvers.SportDataRetrieverTest.tap;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AndroidHost;
import standin.Screen;

@RunWith(RobolectricTestRunner.class)
public class UltimoraListActivityTest {

    @Test
    public void newsFlashHeaderListsTheFlashesNewestFirstAndAFlashOpensItsText() throws Exception {
        Activity ultimora = tap(openSport("ULTIM'ORA"), "ULTIM'ORA");

        // The date comes from the JVM clock, which the test application copies into the device
        // clock. It is formatted as "dd MMMM yyyy" in the default locale, the same way the header
        // should show it.
        assertEquals(Arrays.asList("SPORT ULTIM'ORA | " + LocalDate.now().format(DateTimeFormatter.ofPattern("dd MMMM yyyy")),
                "Tennis INTERNAZIONALI", "Calcio SERIE A", "Ciclismo GIRO"), rowsOnceShown(ultimora, "Ciclismo GIRO"));

        Activity detail = tap(ultimora, "Calcio SERIE A");
        // the detail's interstitial: the ad network has no ad to fill it (under Robolectric the ads
        // library never answers by itself)
        AndroidHost.idleUntil(() -> adView(detail.getWindow().getDecorView()) != null, 10000);
        adView(detail.getWindow().getDecorView()).getAdListener().onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        // Only after the ad's failure is reported does the detail show its news-flash text.
        AndroidHost.idleUntil(() -> Screen.find(detail, "detail_ultimora_text") != null, 10000);

        // The container's text reads section, then category, then the flash itself.
        assertEquals("SERIE A | Calcio | Le Aquile confermano l'allenatore fino al 2018.", Screen.text(Screen.find(detail, "contentContainer")));
    }

    /**
     * Searches depth-first and in child order, and returns the first PublisherAdView found, or
     * null if there is none.
     */
    private static PublisherAdView adView(View view) {
        if (view instanceof PublisherAdView) {
            return (PublisherAdView) view;
        }
        // The instanceof test in the loop condition guards the cast; a plain view that is not an
        // ad ends the loop at once and yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            PublisherAdView found = adView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
