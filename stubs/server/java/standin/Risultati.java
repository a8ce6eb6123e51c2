/*
 * Every answer is built from the seven fixed rows of PARTITE. Their dates move with the machine's
 * today, so the same request gives other dates on another day. The query's championship, giornata,
 * day or id only picks among those rows.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the sports results server (sport.publisher.example): the season's matches are dated
 * from today, and each answer picks them by championship, giornata, day, state or id, in the XML the
 * app reads. Teams, standings and commentary are held files ({@code squadre/<cmp>.xml},
 * {@code classifiche/<cmp>.xml}, {@code diretta/<id>.xml}); a live match's commentary gains one
 * line at each poll. The results feed asks for the results server's basic credentials.
 */
final class Risultati implements StandInServer.Route {

    static final String HOST = "sport.publisher.example";
    /**
     * The results feed opens only for this fixed header; any other Authorization value, or none,
     * gets 401.
     */
    static final String CREDENTIALS = "Basic " + Base64.getEncoder().encodeToString("risultati:risultati-test".getBytes(StandardCharsets.UTF_8));

    /** id, championship, giornata, days from today, time, home id, home, away id, away, home goals, away goals, state (1 next, 2 live, 3 played). */
    private static final String[][] PARTITE = {
        {"491", "A", "11", "-7", "1500", "2", "Lupi", "3", "Tori", "0", "1", "3"},
        {"501", "A", "12", "0", "1500", "1", "Aquile", "2", "Lupi", "1", "0", "2"},
        {"502", "A", "12", "0", "1230", "3", "Tori", "4", "Grifoni", "2", "2", "3"},
        {"503", "A", "12", "0", "2045", "5", "Delfini", "6", "Falchi", "", "", "1"},
        {"601", "B", "5", "1", "1800", "11", "Cervi", "12", "Orsi", "", "", "1"},
        {"602", "B", "5", "1", "2030", "13", "Volpi", "14", "Gufi", "", "", "1"},
        {"701", "C", "1", "-1", "2100", "21", "Leoni", "22", "Squali", "3", "1", "3"},
    };
    private static final Pattern DIRETTA = Pattern.compile("<diretta>.*?</diretta>", Pattern.DOTALL);

    private final File content;

    Risultati(File content) {
        this.content = new File(content, HOST);
    }

    @Override
    public StandInServer.Answer answer(StandInServer.Request request) throws IOException {
        if (!HOST.equals(request.host)) {
            return null;
        }
        String cmp = request.query.get("cmp");
        StringBuilder xml = new StringBuilder();
        switch (request.path) {
            case "/risultati/ticker.xml":
                for (String[] partita : PARTITE) {
                    xml.append(partita[3].equals("0") ? diretta(partita) : "");
                }
                break;
            case "/dirette/giorno.xml":
                for (String[] partita : PARTITE) {
                    xml.append(day(partita).format(DateTimeFormatter.BASIC_ISO_DATE).equals(request.query.get("giorno")) ? diretta(partita) : "");
                }
                break;
            case "/dirette/programmate.xml":
            case "/dirette/in_corso.xml":
            case "/dirette/concluse.xml":
                String state = request.path.contains("programmate") ? "1" : request.path.contains("in_corso") ? "2" : "3";
                for (String[] partita : PARTITE) {
                    xml.append(partita[11].equals(state) ? diretta(partita) : "");
                }
                break;
            case "/risultati/partite.xml":
                if (!CREDENTIALS.equals(request.authorization)) {
                    return StandInServer.Answer.text(401, "text/plain", "credenziali mancanti");
                }
                for (String[] partita : PARTITE) {
                    xml.append(partita[11].equals("1") ? "" : partita(partita));
                }
                break;
            case "/risultati/giornata.xml":
            case "/calendari.xml":
                String giornata = request.path.equals("/calendari.xml") ? request.query.get("giornata") : giornataCorrente(cmp);
                for (String[] partita : PARTITE) {
                    xml.append(partita[1].equals(cmp) && partita[2].equals(giornata) ? partita(partita) : "");
                }
                break;
            case "/partita.xml":
                for (String[] partita : PARTITE) {
                    xml.append(partita[0].equals(request.query.get("id")) ? dettaglio(partita) : "");
                }
                break;
            case "/diretta.xml":
                return commento(request);
            case "/squadre.xml":
            case "/classifiche.xml":
                return held(request.path.replace(".xml", "/") + cmp + ".xml");
            default:
                return null;
        }
        return xml("<response>\n" + xml + "</response>\n");
    }

    /** The commentary of the match; a live one shows two lines fewer than it holds at the first poll, then one more at each poll. */
    private StandInServer.Answer commento(StandInServer.Request request) throws IOException {
        String id = request.query.get("id");
        File file = new File(content, "diretta/" + id + ".xml");
        List<String> lines = new ArrayList<>();
        Matcher line = DIRETTA.matcher(file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "");
        while (line.find()) {
            lines.add("  " + line.group() + "\n");
        }
        int shown = lines.size();
        for (String[] partita : PARTITE) {
            if (partita[0].equals(id) && partita[11].equals("2")) {
                // Three lines are taken off, and one is added back for each logged request equal
                // to this one. With this poll already logged, ten held lines show as 8 on the
                // first poll, then 9, then 10. The count is clamped to the held lines, so it never
                // goes below none.
                shown -= 3;
                for (String earlier : StandInServer.shared().requests.toArray(new String[0])) {
                    shown += earlier.equals(request.toString()) ? 1 : 0;
                }
            }
        }
        return xml("<response>\n" + String.join("", lines.subList(0, Math.max(0, Math.min(shown, lines.size())))) + "</response>\n");
    }

    /** The giornata of the championship's match nearest to today. */
    private static String giornataCorrente(String cmp) {
        String giornata = null;
        long nearest = Long.MAX_VALUE;
        for (String[] partita : PARTITE) {
            if (partita[1].equals(cmp) && Math.abs(Long.parseLong(partita[3])) < nearest) {
                nearest = Math.abs(Long.parseLong(partita[3]));
                giornata = partita[2];
            }
        }
        return giornata;
    }

    private static LocalDate day(String[] partita) {
        return LocalDate.now().plusDays(Long.parseLong(partita[3]));
    }

    private static String diretta(String[] partita) {
        return "  <diretta><id>" + partita[0] + "</id><stato>" + partita[11] + "</stato><dataEvento>" + day(partita).format(DateTimeFormatter.BASIC_ISO_DATE)
                + "</dataEvento><oraEvento>" + partita[4] + "</oraEvento><squadraCasa>" + partita[5] + "</squadraCasa><nomeCasa>" + partita[6]
                + "</nomeCasa><squadraFuori>" + partita[7] + "</squadraFuori><nomeFuori>" + partita[8] + "</nomeFuori>" + goals(partita, "golCasa", "golFuori") + "</diretta>\n";
    }

    private static String partita(String[] partita) {
        return "  <partita><idDiretta>" + partita[0] + "</idDiretta><stato>" + partita[11] + "</stato><giornata>" + partita[2] + "</giornata><dataPartita>"
                + day(partita).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + "</dataPartita><oraPartita>" + time(partita) + "</oraPartita><sqdCasa>" + partita[5]
                + "</sqdCasa><nomeCasa>" + partita[6] + "</nomeCasa><sqdFuori>" + partita[7] + "</sqdFuori><nomeFuori>" + partita[8] + "</nomeFuori>"
                + goals(partita, "golCasa", "golFuori") + "</partita>\n";
    }

    private static String dettaglio(String[] partita) {
        return "  <partite_forzate><nazione><campionato><partita><stagione>" + partita[0] + "</stagione><stato>" + partita[11] + "</stato><giornata>" + partita[2]
                + "</giornata><dataevento>" + day(partita).format(DateTimeFormatter.BASIC_ISO_DATE) + "</dataevento><orapartita>" + time(partita)
                + "</orapartita><squadracasa>" + partita[5] + "</squadracasa><nomecasa>" + partita[6] + "</nomecasa><squadrafuori>" + partita[7]
                + "</squadrafuori><nomefuori>" + partita[8] + "</nomefuori>" + goals(partita, "golcasa", "golfuori") + "</partita></campionato></nazione></partite_forzate>\n";
    }

    private static String time(String[] partita) {
        return partita[4].substring(0, 2) + ":" + partita[4].substring(2);
    }

    private static String goals(String[] partita, String home, String away) {
        return partita[9].isEmpty() ? "" : "<" + home + ">" + partita[9] + "</" + home + "><" + away + ">" + partita[10] + "</" + away + ">";
    }

    private StandInServer.Answer held(String path) throws IOException {
        File file = new File(content, path);
        return file.isFile() ? new StandInServer.Answer(200, "text/xml; charset=utf-8", Files.readAllBytes(file.toPath())) : StandInServer.Answer.text(404, "text/plain", "not found");
    }

    private static StandInServer.Answer xml(String body) {
        return StandInServer.Answer.text(200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body);
    }
}
