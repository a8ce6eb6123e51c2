package standin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The stand-in server's computed answers, tried in order before the held files. */
final class Routes {

    private Routes() {
    }

    static List<StandInServer.Route> all(File content) {
        List<StandInServer.Route> routes = new ArrayList<>();
        routes.add(new SignIn());
        routes.add(new Thumbor(content));
        routes.add(new Meteo(content));
        routes.add(new Search(content));
        routes.add(new ArticlePages(content));
        routes.add(new Taboola(content));
        routes.add(new FastSearch(content));
        routes.add(new Risultati(content));
        return routes;
    }
}
