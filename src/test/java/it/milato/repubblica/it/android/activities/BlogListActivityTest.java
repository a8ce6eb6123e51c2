/*
 * Robolectric test: from the "Tecnologia" section reached through the drawer, taps the "IL BLOG
 * DELLA RETE" row. It then checks the resulting activity's two rows and the text of its action bar
 * custom view.
 */
package it.milato.repubblica.it.android.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Screen;
import standin.Taps;

@RunWith(RobolectricTestRunner.class)
public class BlogListActivityTest {

    @Test
    public void theBlogHeaderOfASectionListsTheBlogsStories() throws Exception {
        Activity blog = Taps.row(Taps.drawer(Taps.launch(), "Tecnologia"), "IL BLOG DELLA RETE");

        // Here both rows share the first part "LA RETE" and the last part "Anna Neri".
        assertEquals(Arrays.asList(
                "LA RETE | Perché le password non bastano più | Anna Neri",
                "LA RETE | Dieci anni di app, cosa resta | Anna Neri"),
                Taps.rowsOnceShown(blog, "Dieci anni di app"));
        assertEquals("Sezioni | Il blog della rete", Screen.text(blog.getActionBar().getCustomView()));
    }
}
