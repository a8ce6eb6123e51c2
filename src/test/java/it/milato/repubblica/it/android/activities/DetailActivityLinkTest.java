/*
 * Robolectric tests that fire a link in the app's scheme as an ACTION_VIEW intent, resolve it
 * through the manifest, check that it lands on DetailActivity and start that activity. An article
 * link keeps the detail open, and its up button only finishes it. A sport live link makes the
 * detail finish and start DirettaActivity with the match id taken from the link.
 */
package it.milato.repubblica.it.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import it.milato.repubblica.it.android.core.RepubblicaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AndroidHost;

/** Links in the app's own scheme, as a browser or another app fires them at the manifest. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityLinkTest {

    private static Activity open(String link) throws Exception {
        AndroidHost.bindDeclaredServices();
        // The BROWSABLE category makes only activities whose intent filters declare it match, as
        // when a browser fires the link; the next line fails if the link resolves anywhere but
        // DetailActivity.
        Intent intent = AndroidHost.resolve(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        return AndroidHost.start(intent).get();
    }

    @Test
    public void anAppSchemeLinkOpensTheArticleWhichClosesWithoutGoingHome() throws Exception {
        Activity detail = open("repubblica://www.publisher.example/2016/05/03/news/push-article/");
        // Waits up to 15 s for the application container to exist, so the checks below run after
        // start-up work rather than before it.
        AndroidHost.idleUntil(() -> RepubblicaApplication.getInstance().getContainer() != null, 15000);
        assertFalse(detail.isFinishing());
        assertNull(shadowOf(detail).getNextStartedActivity());

        shadowOf(detail).clickMenuItem(android.R.id.home);

        assertTrue(detail.isFinishing());
        // Up finishes the detail without starting any activity, so nothing such as the home screen
        // is opened behind it.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void aSportLiveLinkOpensTheLiveMatch() throws Exception {
        Activity detail = open("repubblica://www.repubblica.it/sport/dirette/4321/");
        // For a live link the detail finishes itself; waiting on that means the forward to the
        // match screen has already been recorded.
        AndroidHost.idleUntil(() -> detail.isFinishing(), 15000);

        Intent live = shadowOf(detail).getNextStartedActivity();
        assertEquals(DirettaActivity.class.getName(), live.getComponent().getClassName());
        // The path segment 4321 of the link is passed on as the match id extra.
        assertEquals("4321", live.getStringExtra(DirettaActivity.INTENT_EXTRA_DIRETTA_ID_KEY));
        assertTrue(detail.isFinishing());
    }
}
