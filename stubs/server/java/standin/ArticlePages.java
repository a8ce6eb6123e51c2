package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The publisher's web-only articles: an article folder that holds only its web page answers a
 * request for its {@code content.json} with that page (text/html), as the publisher's site does for
 * articles that have no JSON detail.
 */
final class ArticlePages implements StandInServer.Route {

    private final File content;

    ArticlePages(File content) {
        this.content = content;
    }

    @Override
    public StandInServer.Answer answer(StandInServer.Request request) throws IOException {
        if (!request.path.endsWith("/content.json")) {
            return null;
        }
        File folder = new File(new File(content, request.host), request.path).getParentFile();
        File page = new File(folder, "index.html");
        if (new File(folder, "content.json").isFile() || !page.isFile()) {
            return null;
        }
        return new StandInServer.Answer(200, "text/html; charset=utf-8", Files.readAllBytes(page.toPath()));
    }
}
