/*
 * Robolectric test: taps the "BLOG" row of the launched app, then checks the text of the resulting
 * activity's two rows and of its action bar custom view.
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
public class BlogForHomeListActivityTest {

    @Test
    public void theBlogHeaderOfTheHomeListsTheBlogsStories() throws Exception {
        Activity blog = Taps.row(Taps.launch(), "BLOG");

        // Each row has a different upper-case first part, unlike the blog reached from a section,
        // where both rows share one.
        assertEquals(Arrays.asList(
                "PICCOLE COSE | Il caffè al bar e le piccole abitudini | Marco Bianchi",
                "CARTA E INCHIOSTRO | Perché leggiamo ancora i giornali | Laura Verdi"),
                Taps.rowsOnceShown(blog, "Perché leggiamo ancora i giornali"));
        assertEquals("Sezioni | Blog", Screen.text(blog.getActionBar().getCustomView()));
    }
}
