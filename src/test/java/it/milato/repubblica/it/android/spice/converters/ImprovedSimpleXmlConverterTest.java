/*
 * Feeds ImprovedSimpleXmlConverter an RSS body encoded in ISO-8859-1 whose MIME type names no
 * charset. It checks that the channel title and both item titles come back intact, including the
 * one with an accented letter.
 */
package it.milato.repubblica.it.android.spice.converters;

import static org.junit.Assert.assertEquals;

import it.milato.repubblica.it.android.models.rss.Item;
import it.milato.repubblica.it.android.models.rss.Rss;

import java.util.Iterator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.mime.TypedByteArray;

@RunWith(RobolectricTestRunner.class)
public class ImprovedSimpleXmlConverterTest {

    @Test
    public void readsAnRssFeedInTheCharsetItsDeclarationNames() throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
                + "<rss version=\"2.0\"><channel><title>Oroscopo</title>"
                + "<item><title>Ariete</title><link>http://feeds.example/ariete</link></item>"
                + "<item><title>Bilancia \u00e8 qui</title><link>http://feeds.example/bilancia</link></item>"
                + "</channel></rss>";
        // no charset in the MIME type: the converter must take it from the XML declaration
        TypedByteArray body = new TypedByteArray("application/xml", xml.getBytes("ISO-8859-1"));

        // The converter is asked for Rss.class and its result cast back, and items are read in
        // document order.
        Rss rss = (Rss) new ImprovedSimpleXmlConverter().fromBody(body, Rss.class);

        assertEquals("Oroscopo", rss.channel.title);
        Iterator<Item> items = rss.channel.getItems().iterator();
        assertEquals("Ariete", items.next().title);
        // The accented letter is the single byte E8 in ISO-8859-1, which is not valid UTF-8 on its
        // own, so a wrong charset would change this title.
        assertEquals("Bilancia \u00e8 qui", items.next().title);
    }
}
