/*
 * Robolectric test: from the launched app it picks "Tecnologia" with Taps.drawer, then taps the
 * "Altre notizie" row. It checks both the two rows the resulting activity lists and the text of
 * that activity's action bar custom view.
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
public class ArticleListActivityTest {

    @Test
    public void theOverflowRowOfASectionListsTheStoriesLeftOutUnderTheSectionsOverflowTitle() throws Exception {
        Activity section = Taps.drawer(Taps.launch(), "Tecnologia");
        Activity more = Taps.row(section, "Altre notizie");

        // The second argument is part of the last expected row's text.
        assertEquals(Arrays.asList(
                "Attacco informatico a un grande ospedale | Redazione",
                "Robot in corsia, la prova in tre reparti | Redazione"),
                Taps.rowsOnceShown(more, "Robot in corsia"));
        assertEquals("Sezioni | Tutta la tecnologia", Screen.text(more.getActionBar().getCustomView()));
    }
}
