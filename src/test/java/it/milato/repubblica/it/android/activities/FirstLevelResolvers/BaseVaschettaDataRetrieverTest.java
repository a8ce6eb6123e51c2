/*
 * Robolectric tests of drawer sections built from a feed plus named boxes. Tecnologia must show
 * its lead and list zone, then the VIDEO, FOTO, blog and most-read boxes in order. A section whose
 * feed fails while the server is down must show neither a list nor the loading fragment until a
 * refresh loads it. A refresh after the served feed changes must show the new title.
 */
package it.milato.repubblica.it.android.activities.FirstLevelResolvers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.AdapterView;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.fragments.LoadingFragment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AndroidHost;
import standin.Screen;
import standin.StandInServer;
import standin.Taps;

@RunWith(RobolectricTestRunner.class)
public class BaseVaschettaDataRetrieverTest {

    @Test
    public void drawerSectionShowsItsFeedInZonesWithTheBoxesItsServiceNames() throws Exception {
        Activity section = Taps.drawer(Taps.launch(), "Tecnologia");
        List<String> expected = Arrays.asList(
                "Smartphone pieghevoli, la prova sul campo | Redazione",
                "Quanto costano i nuovi telefoni",
                "Intelligenza artificiale, le nuove regole europee | Redazione",
                "Banda ultralarga in cento nuovi comuni | Redazione",
                "Videogiochi, il mercato cresce ancora | Redazione",
                "Altre notizie",
                "VIDEO", "Il robot che cucina, il video", "Droni per le consegne, la prova",
                "FOTO", "La fiera dei robot in venti scatti", "I satelliti visti da terra",
                "IL BLOG DELLA RETE", "LA RETE | Perché le password non bastano più | Anna Neri", "LA RETE | Dieci anni di app, cosa resta | Anna Neri",
                "I PIÙ LETTI", "Come scegliere un portatile", "Le app per risparmiare energia");

        // Waits for the full expected count rather than for one row, so the comparison runs only
        // once every zone is in.
        AndroidHost.idleUntil(() -> Screen.rows(Screen.<AdapterView<?>>find(section, "list")).size() == expected.size(), 15000);

        assertEquals("Sezioni | Tecnologia", Screen.text(section.getActionBar().getCustomView()));
        assertEquals(expected, Screen.rows(Screen.<AdapterView<?>>find(section, "list")));
    }

    @Test
    public void aSectionWhoseFeedFailsHidesLoadingWithNoRowsUntilARefreshLoadsIt() throws Exception {
        Activity home = Taps.launch();
        // The home list is waited for first, so stopping the server affects only the section
        // opened afterwards.
        Taps.rowsOnceShown(home, "Il governo approva la manovra");
        StandInServer.shared().stop();

        Activity section = Taps.drawer(home, "Donna");
        AndroidHost.idle(1000);

        assertNull(Screen.find(section, "list"));
        // Looks in the platform fragment manager, not the support one, for a loading fragment in
        // the content frame.
        assertFalse(section.getFragmentManager().findFragmentById(R.id.content_frame) instanceof LoadingFragment);

        // Called again so the server is there for the refresh below.
        StandInServer.shared();
        shadowOf(section).clickMenuItem(R.id.menu_home_refresh_item);

        assertEquals(Arrays.asList("Moda, le sfilate di Milano | Redazione", "Lavoro, più donne nei consigli | Redazione"),
                Taps.rowsOnceShown(section, "Lavoro, più donne nei consigli"));
    }

    /** The stored copy of the feed and then the network's both come back on a refresh: the network's is shown. */
    @Test
    public void aRefreshShowsTheSectionFeedAsNowServed() throws Exception {
        Activity section = Taps.drawer(Taps.launch(), "Tecnologia");
        Taps.rowsOnceShown(section, "Smartphone pieghevoli");
        // Reads the feed from the stub content directory, and the next statement serves a copy of
        // it whose first title is changed.
        String feed = new String(Files.readAllBytes(Paths.get("stubs/server/content/feeds.publisher.example/tecnologia/atom.xml")), StandardCharsets.UTF_8);
        StandInServer.shared().changed.put("feeds.publisher.example/tecnologia/atom.xml",
                feed.replace("Smartphone pieghevoli, la prova sul campo", "Telefoni pieghevoli, il prezzo scende").getBytes(StandardCharsets.UTF_8));
        AndroidHost.idle(1500); // the server's answers stay fresh for a second

        shadowOf(section).clickMenuItem(R.id.menu_home_refresh_item);

        // The first row now carries the changed title, followed by the author as before.
        assertEquals("Telefoni pieghevoli, il prezzo scende | Redazione", Taps.rowsOnceShown(section, "Telefoni pieghevoli").get(0));
    }
}
