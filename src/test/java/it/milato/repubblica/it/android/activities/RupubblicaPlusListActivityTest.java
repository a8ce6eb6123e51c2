/*
 * Robolectric test that a publication box's "see all" article, handed to the screen's own click
 * handling, starts the premium list screen. That screen is expected to list the whole feed, have
 * every entry flagged premium and carry a fixed action bar title.
 */
package it.milato.repubblica.it.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;

import it.milato.repubblica.it.android.activities.FirstLevelResolvers.RepubblicaPlusDataRetrieverTest;
import it.milato.repubblica.it.android.events.ArticleClickedEvent;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.ArticleBuilder;
import it.milato.repubblica.it.android.models.display.LayoutType;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AndroidHost;
import standin.Screen;

@RunWith(RobolectricTestRunner.class)
public class RupubblicaPlusListActivityTest {

    /**
     * The "see all" row of a publication's box, as ArticleMapRepubblicaPlusRequest makes it when
     * it caps a feed; the premium sections of this build list every entry instead (see README), so
     * the row is handed to the app's own click handling.
     */
    @Test
    public void seeAllRowOfAPublicationListsItsWholeFeedAsPremium() throws Exception {
        Activity plus = RepubblicaPlusDataRetrieverTest.openPlusFromDrawer();
        // Only the fields that such a row carries are set: premium, the publication's service key
        // and the premiumBottom layout. The expected rows are that publication's feed.
        Article seeAll = new ArticleBuilder().isPremium(true).serviceSeeAllUniqueKey("repubblica_plus_la_rep").layout(LayoutType.premiumBottom).createArticle();

        ((RepubblicaBaseActivity) plus).onArticleClick(new ArticleClickedEvent(seeAll));

        // The click must start RupubblicaPlusListActivity. That intent is then started as the
        // system would start it.
        Intent intent = shadowOf(plus).getNextStartedActivity();
        assertEquals(RupubblicaPlusListActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = AndroidHost.start(intent).get();
        // Waits on the fifth and last expected entry, so the complete list is compared.
        assertEquals(Arrays.asList(
                "L'analisi: i conti pubblici dopo la manovra | Paolo Rossi",
                "Le tabelle della manovra | Paolo Rossi",
                "Il reportage dalle zone del maltempo | Sara Gialli",
                "Il commento sulla chiusura della borsa | Marco Viola",
                "Cultura, i libri della settimana | Elena Rosa"),
                RepubblicaPlusDataRetrieverTest.rowsOnceShown(activity, "Cultura, i libri della settimana | Elena Rosa"));
        AdapterView<?> list = Screen.find(activity, "list");
        // Goes through the adapter's items, not the drawn child views, so every entry must be
        // premium, including any that are scrolled out of view.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertTrue(((Article) list.getAdapter().getItem(i)).isPremium);
        }
        assertEquals("Sezioni | Quotidiano", Screen.text(activity.getActionBar().getCustomView()));
    }
}
