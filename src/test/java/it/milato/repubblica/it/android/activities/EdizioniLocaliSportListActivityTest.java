/*
 * Opens the Roma edition from the drawer, taps its SPORT ROMA header, and checks both the
 * edition's sport stories in order and the action bar title "Sezioni | Sport Roma".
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
public class EdizioniLocaliSportListActivityTest {

    @Test
    public void theLocalSportHeaderOfAnEditionListsItsSportStories() throws Exception {
        Activity sport = Taps.row(Taps.drawer(Taps.launch(), "Roma"), "SPORT ROMA");

        assertEquals(Arrays.asList("Derby, la vigilia a Trigoria", "Basket, la Virtus vince in casa"),
                Taps.rowsOnceShown(sport, "Basket, la Virtus vince in casa"));
        assertEquals("Sezioni | Sport Roma", Screen.text(sport.getActionBar().getCustomView()));
    }
}
