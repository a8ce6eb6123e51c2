/*
 * Tests that the drawer's Podcast item opens no activity, which Taps.drawer reports as null, and
 * shows a "Coming soon..." toast instead.
 */
package it.milato.repubblica.it.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Taps;

@RunWith(RobolectricTestRunner.class)
public class FunctionsTest {

    @Test
    public void aDrawerItemWhoseServiceHasNoKeyOpensNothingAndSaysComingSoon() throws Exception {
        assertNull(Taps.drawer(Taps.launch(), "Podcast"));
        assertEquals("Coming soon...", ShadowToast.getTextOfLatestToast());
    }
}
