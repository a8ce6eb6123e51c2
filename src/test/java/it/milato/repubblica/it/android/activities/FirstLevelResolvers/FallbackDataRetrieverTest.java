/*
 * Checks that the Motori section shows four story rows followed by the 'Altre notizie' overflow
 * row, with nothing else in the list.
 */
package it.milato.repubblica.it.android.activities.FirstLevelResolvers;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Taps;

@RunWith(RobolectricTestRunner.class)
public class FallbackDataRetrieverTest {

    @Test
    public void everyFirstOfItsBlockInFeedOrderFourBeforeTheOverflow() throws Exception {
        Activity section = Taps.drawer(Taps.launch(), "Motori");

        // The whole list is compared, not just checked for containment, so a fifth story slipping
        // in before 'Altre notizie', or any change in the order of the four, fails the test.
        assertEquals(Arrays.asList(
                "Auto elettriche, le vendite raddoppiano | Redazione",
                "Salone di Ginevra, le novità | Redazione",
                "Moto, il casco diventa intelligente | Redazione",
                "Patente, cambiano gli esami | Redazione",
                "Altre notizie"),
                Taps.rowsOnceShown(section, "Altre notizie"));
    }
}
