package it.milato.repubblica.it.android.utilities;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Cleaner;
import org.jsoup.safety.Whitelist;

/**
 * Cleans the HTML of an article's text before it is shown with Html.fromHtml.
 */
public class HTMLSanitiser {

    /**
     * Keeps the harmless text markup (paragraphs, breaks, bold, italics, lists, quotes) and drops
     * everything else: scripts, styles, frames, forms, images and unknown tags, keeping their text.
     * Breaks come out as "&lt;br /&gt;" and nothing is indented, so callers can trim the end.
     *
     * @param keepLinks true keeps the links (http, https, ftp and mailto only), false keeps just
     *                  their text
     */
    public static String stripInvalidMarkup(String html, boolean keepLinks) {
        Whitelist whitelist = Whitelist.basic();
        if (!keepLinks) {
            whitelist.removeTags("a");
        }

        Document clean = new Cleaner(whitelist).clean(Jsoup.parseBodyFragment(html));
        clean.outputSettings()
                .syntax(Document.OutputSettings.Syntax.xml)
                .prettyPrint(false);

        return clean.body().html();
    }
}
