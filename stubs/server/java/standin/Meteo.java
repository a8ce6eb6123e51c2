/*
 * Each request parses the held forecasts file again, so changes to that file show in the next
 * answer. The answer's dates come from the machine's own today, not from the file.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The weather service's forecasts, picked by the city the app asks for:
 * {@code /meteo/previsioni/<regione>/<provincia>/<comune>/indice.xml} answers the city's day index
 * (daily_index, one prevision per held day, dated from today) and {@code .../giorno<N>.xml} the
 * city's forecasts for day N (meteo_italia). The forecasts are held per city in
 * {@code feeds.publisher.example/meteo/previsioni.xml}; a city held for no province answers 404.
 */
final class Meteo implements StandInServer.Route {

    private static final Pattern URL = Pattern.compile("^/meteo/previsioni/[^/]+/([^/]+)/([^/]+)/(?:indice|giorno(\\d+))\\.xml$");
    private final File held;

    Meteo(File content) {
        this.held = new File(content, "feeds.publisher.example/meteo/previsioni.xml");
    }

    @Override
    public StandInServer.Answer answer(StandInServer.Request request) throws IOException {
        Matcher matcher = URL.matcher(request.path);
        if (!request.host.startsWith("feeds.") || !matcher.matches()) {
            return null;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            Element comune = city(factory.newDocumentBuilder().parse(held), matcher.group(1), matcher.group(2).replace('_', ' '));
            NodeList days = comune == null ? null : comune.getElementsByTagName("giorno");
            int day = matcher.group(3) == null ? 0 : Integer.parseInt(matcher.group(3));
            if (days == null || day > days.getLength()) {
                return StandInServer.Answer.text(404, "text/plain", "no forecast for this city");
            }
            Document answer = factory.newDocumentBuilder().newDocument();
            if (day == 0) {
                Element index = (Element) answer.appendChild(answer.createElement("daily_index"));
                for (int i = 0; i < days.getLength(); i++) {
                    Element prevision = (Element) index.appendChild(answer.createElement("prevision"));
                    prevision.setAttribute("forTime", LocalDate.now().plusDays(i).toString());
                    prevision.setAttribute("dataFile", "giorno" + (i + 1) + ".xml");
                }
            } else {
                Element localita = (Element) answer.appendChild(answer.createElement("meteo_italia")).appendChild(answer.createElement("localita"));
                localita.appendChild(answer.createElement("nome")).appendChild(answer.createCDATASection(comune.getAttribute("n")));
                NodeList previsioni = ((Element) days.item(day - 1)).getElementsByTagName("previsione");
                for (int i = 0; i < previsioni.getLength(); i++) {
                    Element previsione = (Element) answer.importNode(previsioni.item(i), true);
                    // The held hour (ora) goes into forDate after the date, which counts from
                    // today. For example, day 2 with ora 14:00 gives tomorrow's date followed by
                    // 14:00.
                    previsione.setAttribute("forDate", LocalDate.now().plusDays(day - 1) + " " + previsione.getAttribute("ora"));
                    previsione.removeAttribute("ora");
                    localita.appendChild(previsione);
                }
            }
            StringWriter xml = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(answer), new StreamResult(xml));
            return StandInServer.Answer.text(200, "text/xml; charset=utf-8", xml.toString());
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** The held city with this name in this province, or null. */
    private static Element city(Document held, String provincia, String name) {
        NodeList comuni = held.getElementsByTagName("comune");
        for (int i = 0; i < comuni.getLength(); i++) {
            Element comune = (Element) comuni.item(i);
            if (comune.getAttribute("n").equalsIgnoreCase(name) && comune.getAttribute("prv").equalsIgnoreCase(provincia)) {
                return comune;
            }
        }
        return null;
    }
}
