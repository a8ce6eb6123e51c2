/*
 * Checks how browsable VIEW links reach the launcher. Each test resolves a link against the
 * manifest, starts the drawer activity it lands on, and waits until that activity has started
 * something and its home list is loaded. It then inspects the intent the launcher started. Article
 * links go to the detail activity under the app's own scheme, section links carry a drawer key,
 * and tag links carry a search Tag.
 */
package it.milato.repubblica.it.android.fragments.drawermenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.AdapterView;

import it.milato.repubblica.it.android.activities.DetailActivity;
import it.milato.repubblica.it.android.activities.RepubblicaFirstLevelDrawerActivity;
import it.milato.repubblica.it.android.activities.TagListActivity;
import it.milato.repubblica.it.android.models.detail.Tag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AndroidHost;
import standin.Screen;

/** Web links fired at the manifest as a browser fires them: the launcher resolves them once its menu is up. */
@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {

    /** What the launcher, opened by the link, starts. */
    private static Intent openedFrom(String link) throws Exception {
        AndroidHost.bindDeclaredServices();
        // Adding CATEGORY_BROWSABLE matches only filters a browser could reach; the next assertion
        // requires the drawer activity to be the one chosen.
        Intent view = AndroidHost.resolve(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(RepubblicaFirstLevelDrawerActivity.class.getName(), view.getComponent().getClassName());
        Activity launcher = AndroidHost.start(view).get();
        // the launcher shows the home underneath: its loading (counts, local box) ends before the test does
        AndroidHost.idleUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null && homeLoaded(launcher), 15000);
        // getNextStartedActivity consumes the intent that the wait only peeked at.
        return shadowOf(launcher).getNextStartedActivity();
    }

    /**
     * Package-private so other tests can reuse it; the home counts as loaded once its count row
     * and a known headline are both rendered.
     */
    static boolean homeLoaded(Activity launcher) {
        String rows = Screen.rows(Screen.<AdapterView<?>>find(launcher, "list")).toString();
        return rows.contains("| 135 | 42") && rows.contains("Roma, nuove piste ciclabili in centro");
    }

    @Test
    public void anArticleLinkOpensTheArticle() throws Exception {
        // The launcher's intent is resolved once more against the manifest to learn which activity
        // takes it.
        Intent article = AndroidHost.resolve(openedFrom("http://www.publisher.example/2016/05/03/news/push-article/"));

        assertEquals(DetailActivity.class.getName(), article.getComponent().getClassName());
        // Only the scheme changes from http to the app's own scheme; host and path are kept.
        assertEquals("repubblica://www.publisher.example/2016/05/03/news/push-article/", article.getDataString());
    }

    @Test
    public void aSectionLinkOpensItsSection() throws Exception {
        Intent section = openedFrom("http://roma.publisher.example/");

        // The section is chosen by a drawer key rather than a URL, and starting that intent must
        // show the section's own headlines.
        assertEquals("el_roma", section.getStringExtra("drawer_item_key"));
        Activity roma = AndroidHost.start(section).get();
        assertTrue(AndroidHost.idleUntil(() -> Screen.rows(Screen.<AdapterView<?>>find(roma, "list")).toString()
                .contains("Roma, riapre la linea C della metro"), 15000));
    }

    @Test
    public void aTagLinkOpensTheTagList() throws Exception {
        Intent tags = openedFrom("https://www.repubblica.it/argomenti/manovra");

        assertEquals(TagListActivity.class.getName(), tags.getComponent().getClassName());
        // The tag string is the link's last path segment, with the search category.
        Tag tag = (Tag) tags.getSerializableExtra("tagSearchTag");
        assertEquals("manovra", tag.string);
        assertEquals(Tag.TagCategory.search, tag.category);
    }
}
