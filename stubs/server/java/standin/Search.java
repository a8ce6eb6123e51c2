package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the search engine behind the search and tag feeds: answers with the entries held in
 * {@code feeds.publisher.example/search/corpus.xml} that match the request.
 * {@code /search/atom.xml?q=words} keeps the entries having every word in their title or tags;
 * {@code /argomenti/atom.xml?tag="tag"}, {@code /protagonisti/atom.xml?tag="tag"} keep the entries
 * carrying that topic or person tag, {@code /tag/atom.xml?tag="tag"} those carrying it as either.
 */
final class Search implements StandInServer.Route {

    private static final Pattern ENTRY = Pattern.compile("<entry>.*?</entry>", Pattern.DOTALL);
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.DOTALL);
    private static final Pattern TAG = Pattern.compile("<category scheme=\"([^\"]+)\" term=\"([^\"]+)\"/>");
    private final File corpus;

    Search(File content) {
        this.corpus = new File(content, "feeds.publisher.example/search/corpus.xml");
    }

    @Override
    public StandInServer.Answer answer(StandInServer.Request request) throws IOException {
        if (!request.host.equals("feeds.publisher.example")) {
            return null;
        }
        String scheme = request.path.replaceFirst("^/([^/]+)/atom\\.xml$", "$1");
        String words = request.query.get("q");
        String tag = request.query.get("tag");
        if (scheme.equals("search") ? words == null : tag == null || !scheme.matches("argomenti|protagonisti|tag")) {
            return null;
        }
        String held = new String(Files.readAllBytes(corpus.toPath()), StandardCharsets.UTF_8);
        Matcher entry = ENTRY.matcher(held);
        StringBuilder feed = new StringBuilder(held.substring(0, held.indexOf("<entry>")));
        while (entry.find()) {
            if (scheme.equals("search") ? hasAllWords(entry.group(), words) : hasTag(entry.group(), scheme, tag.replaceAll("^\"|\"$", ""))) {
                feed.append(entry.group()).append("\n  ");
            }
        }
        return StandInServer.Answer.text(200, "text/xml; charset=utf-8", feed.append("</feed>\n").toString());
    }

    private static boolean hasAllWords(String entry, String words) {
        Matcher title = TITLE.matcher(entry);
        StringBuilder text = new StringBuilder(title.find() ? title.group(1) : "");
        for (Matcher tag = TAG.matcher(entry); tag.find(); ) {
            text.append(' ').append(tag.group(2));
        }
        String lower = text.toString().toLowerCase(Locale.ITALIAN);
        for (String word : words.trim().toLowerCase(Locale.ITALIAN).split("\\s+")) {
            if (!lower.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static boolean hasTag(String entry, String scheme, String wanted) {
        for (Matcher tag = TAG.matcher(entry); tag.find(); ) {
            if ((scheme.equals("tag") || scheme.equals(tag.group(1))) && tag.group(2).equalsIgnoreCase(wanted)) {
                return true;
            }
        }
        return false;
    }
}
