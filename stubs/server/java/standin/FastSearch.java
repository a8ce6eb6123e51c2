/*
 * Serves a filtered slice of a held XML asset list. The request path maps to a file under the
 * content folder, and matching assets are collected in document order. They are paged by skip and
 * max, and every other asset is removed from the parsed document before it is written back as the
 * answer. A null answer leaves the request to other routes.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the video fast-search service: {@code <path>/fast_search.php?name=value&max=n&skip=k}
 * answers a {@code response} with the held assets of {@code <host>/<path>/fast_search.xml} whose
 * attribute {@code name} equals each given value (e.g. {@code category=cronaca}, {@code id=3001}),
 * the first {@code skip} left out and at most {@code max} kept.
 */
final class FastSearch implements StandInServer.Route {

    private final File content;

    FastSearch(File content) {
        this.content = content;
    }

    @Override
    public StandInServer.Answer answer(StandInServer.Request request) throws IOException {
        // Swaps .php for .xml under content/host, e.g. /v/fast_search.php becomes
        // content/<host>/v/fast_search.xml.
        File held = new File(new File(content, request.host), request.path.replaceFirst("\\.php$", ".xml"));
        if (!request.path.endsWith("/fast_search.php") || !held.isFile()) {
            return null;
        }
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(held);
            NodeList assets = document.getDocumentElement().getElementsByTagName("asset");
            List<Element> found = new ArrayList<>();
            for (int i = 0; i < assets.getLength(); i++) {
                Element asset = (Element) assets.item(i);
                boolean matches = true;
                for (Map.Entry<String, String> parameter : request.query.entrySet()) {
                    if (!parameter.getKey().equals("max") && !parameter.getKey().equals("skip")) {
                        // Every parameter except paging must equal the asset's attribute of that
                        // name; an absent attribute reads as an empty string.
                        matches &= parameter.getValue().equals(asset.getAttribute(parameter.getKey()));
                    }
                }
                if (matches) {
                    found.add(asset);
                }
            }
            // With 5 found, skip=2 and max=10, the end is min(5, 12)=5, keeping items 2 to 4; a
            // skip of 9 clamps to 5 and keeps none.
            int skip = Math.min(found.size(), Integer.parseInt(request.query.getOrDefault("skip", "0")));
            int max = Integer.parseInt(request.query.getOrDefault("max", String.valueOf(found.size())));
            List<Element> kept = found.subList(skip, Math.min(found.size(), skip + max));
            // Walks backwards because the tag list is live, so removals don't shift the indexes
            // still to visit.
            for (int i = assets.getLength() - 1; i >= 0; i--) {
                if (!kept.contains(assets.item(i))) {
                    assets.item(i).getParentNode().removeChild(assets.item(i));
                }
            }
            StringWriter xml = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(xml));
            return StandInServer.Answer.text(200, "text/xml; charset=utf-8", xml.toString());
        } catch (Exception e) {
            // Parse, number and transform failures all surface as an IOException naming the held
            // file.
            throw new IOException("fast search on " + held, e);
        }
    }
}
