/*
 * Checks the local edition screen, reached both from the drawer item 'Roma' and from the home's
 * local header row. It compares the list rows and the action bar title once the edition's stories
 * are shown.
 */
package it.milato.repubblica.it.android.activities.FirstLevelResolvers;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Screen;
import standin.Taps;

@RunWith(RobolectricTestRunner.class)
public class EdizioniLocaliDataRetrieverTest {

    @Test
    public void anEditionFromTheDrawerShowsItsFeedThenItsLocalSportBox() throws Exception {
        Activity edition = Taps.drawer(Taps.launch(), "Roma");

        // The feed's stories come first, then the 'SPORT ROMA' heading with its two stories. A row
        // without ' | Redazione' has no byline in its expected text.
        assertEquals(Arrays.asList(
                "Roma, riapre la linea C della metro | Redazione",
                "Metro C, gli orari delle nuove stazioni",
                "Roma, nuove piste ciclabili in centro | Redazione",
                "SPORT ROMA",
                "Derby, la vigilia a Trigoria",
                "Basket, la Virtus vince in casa"),
                Taps.rowsOnceShown(edition, "Basket, la Virtus vince in casa"));
    }

    @Test
    public void theLocalHeaderOfTheHomeOpensTheDefaultEdition() throws Exception {
        Activity edition = Taps.row(Taps.launch(), "Edizione locale Roma");

        // Waits on the first Roma story so that the title is read only after the edition has
        // loaded.
        Taps.rowsOnceShown(edition, "Roma, riapre la linea C della metro");
        assertEquals("Sezioni | Roma", Screen.text(edition.getActionBar().getCustomView()));
    }
}
