/*
 * Robolectric tests of the live match screen, built on the sport helpers of
 * SportDataRetrieverTest. One test taps a live-score row in the sport section, checks the header
 * and commentary, then moves the main looper's clock 20 s ahead and expects a new entry from a
 * poll. The other opens a web link to /sport/dirette/502/ through the launcher, which forwards to
 * the detail activity, which in turn starts the match screen; each hop is waited for and started
 * by hand.
 */
package it.milato.repubblica.it.android.activities;

import static it.milato.repubblica.it.android.activities.FirstLevelResolvers.SportDataRetrieverTest.day;
import static it.milato.repubblica.it.android.activities.FirstLevelResolvers.SportDataRetrieverTest.openSport;
import static it.milato.repubblica.it.android.activities.FirstLevelResolvers.SportDataRetrieverTest.rowsOnceShown;
import static it.milato.repubblica.it.android.activities.FirstLevelResolvers.SportDataRetrieverTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class DirettaActivityTest {

    /**
     * First commentary row of the match; waiting for it means the commentary has loaded.
     */
    private static final String KICK_OFF = "1' | 1T | Si parte, primo pallone per le Aquile";

    @Test
    public void aLiveScoreRowOpensItsCommentaryRefreshedByPolling() throws Exception {
        Activity diretta = tap(openSport("Aquile - Lupi | 1 - 0"), "Aquile - Lupi | 1 - 0");

        // The header row carries today's date and time, followed by the entries in minute order.
        assertEquals(Arrays.asList(day(0) + " - 15:00 | Aquile | 1 | 0 | Lupi", KICK_OFF,
                "12' | 1T | Ammonito un difensore dei Lupi", "34' | 1T | Gol delle Aquile, colpo di testa sul secondo palo"),
                rowsOnceShown(diretta, KICK_OFF));

        AndroidHost.idle(1100); // the server's answers stay fresh for a second
        // Moves the main looper's clock 20 s ahead so scheduled work, the poll among it, runs at
        // once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));

        // The new entry lands at index 4, after the header and the three earlier entries.
        assertEquals("46' | 2T | Comincia il secondo tempo", rowsOnceShown(diretta, "46' | 2T | Comincia il secondo tempo").get(4));
    }

    @Test
    public void aSportLiveLinkOpensTheMatchDetailAndItsCommentary() throws Exception {
        AndroidHost.bindDeclaredServices();
        // The link's host is read from the launcher's manifest filters, so the test follows the
        // declared web site.
        Intent link = AndroidHost.launcherIntent().setAction(Intent.ACTION_VIEW).setData(Uri.parse("https://" + webSite() + "/sport/dirette/502/"));
        Activity launcher = AndroidHost.start(link).get();
        // The launcher only records the intent it forwards; the test waits for it and then starts
        // it.
        AndroidHost.idleUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null, 15000);
        Activity detail = startResolved(shadowOf(launcher).getNextStartedActivity());
        AndroidHost.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null, 15000);
        Activity diretta = AndroidHost.start(shadowOf(detail).getNextStartedActivity()).get();

        assertEquals(Arrays.asList("DISPUTATA IL " + day(0) + " - ORE 12:30 | Tori | 2 | 2 | Grifoni", "20' | 1T | Vantaggio dei Tori",
                "70' | 2T | Pareggio dei Grifoni su rigore", "90' | 2T | Finisce 2-2"), rowsOnceShown(diretta, "90' | 2T | Finisce 2-2"));
    }

    /** Starts the activity that declares it handles the intent, as the system resolves it. */
    private static Activity startResolved(Intent intent) throws Exception {
        // resolveActivity gives null when no activity matches, in which case this line throws
        // NullPointerException.
        ActivityInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        return AndroidHost.start(intent.setComponent(new ComponentName(handler.packageName, handler.name))).get();
    }

    /** The web site whose links the launcher declares it opens. */
    private static String webSite() {
        Intent launcher = AndroidHost.launcherIntent();
        ComponentName component = launcher.getComponent();
        // Takes the launcher's second intent filter and the host of its first data authority, so
        // the result depends on the order of the filters in the manifest.
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getIntentFiltersForActivity(component).get(1).getDataAuthority(0).getHost();
    }
}
