/*
 * Configuration requests ending in _android_config.json are read from content/host/path and
 * re-served with the flag added, but only while enabled is set. Requests to other hosts not
 * starting with recs. get null. Other recs. paths get {} and a wrong app.apikey gets 403.
 * Recommendations come from the articolo- folders holding a content.json, taken in sorted name
 * order, stopping once rec.count items are listed. Each item's thumbnail is the first image media
 * href, or an empty string.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Taboola recommendations REST service ({@code recs.publisher.example}) and for the
 * publisher switching it on in the configuration. {@code recommendations.get} answers, for the
 * configured key only, up to {@code rec.count} of the articles held on the server other than the
 * one at {@code source.url}; the notify calls are accepted. While {@link #enabled} is set, the
 * configuration is served with {@code TaboolaConfig.enabled} true.
 */
public final class Taboola implements StandInServer.Route {

    static final String KEY = "standin-taboola-key";
    private static final String ARTICLES = "www.publisher.example/2016/05/01/news";

    /** Whether the publisher has switched the recommendations on in the configuration. */
    public static volatile boolean enabled;

    private final File content;
    private final Gson gson = new Gson();

    Taboola(File content) {
        this.content = content;
    }

    @Override
    public StandInServer.Answer answer(StandInServer.Request request) throws IOException {
        if (enabled && request.path.endsWith("_android_config.json")) {
            JsonObject config = gson.fromJson(new String(Files.readAllBytes(new File(new File(content, request.host), request.path).toPath()), StandardCharsets.UTF_8), JsonObject.class);
            config.getAsJsonObject("TaboolaConfig").addProperty("enabled", true);
            return StandInServer.Answer.text(200, "application/json", gson.toJson(config));
        }
        if (!request.host.startsWith("recs.")) {
            return null;
        }
        if (!request.path.endsWith("/recommendations.get")) {
            return StandInServer.Answer.text(200, "application/json", "{}");
        }
        if (!KEY.equals(request.query.get("app.apikey"))) {
            return StandInServer.Answer.text(403, "application/json", "{}");
        }
        String session = "standin-session";
        JsonArray list = new JsonArray();
        int count = Integer.parseInt(request.query.get("rec.count"));
        for (File article : articles()) {
            String url = "http://" + ARTICLES + "/" + article.getName() + "/";
            if (list.size() == count) {
                break;
            }
            if (url.equals(request.query.get("source.url"))) {
                continue;
            }
            JsonObject detail = gson.fromJson(new String(Files.readAllBytes(new File(article, "content.json").toPath()), StandardCharsets.UTF_8), JsonArray.class).get(0).getAsJsonObject();
            JsonObject thumbnail = new JsonObject();
            thumbnail.addProperty("url", firstImage(detail));
            JsonArray thumbnails = new JsonArray();
            thumbnails.add(thumbnail);
            JsonObject item = new JsonObject();
            item.addProperty("id", detail.get("pk").getAsString());
            item.addProperty("name", detail.get("title").getAsString());
            item.addProperty("url", "http://recs.publisher.example/click?response.session=" + session + "&url=" + URLEncoder.encode(url, "UTF-8"));
            item.addProperty("type", request.query.get("rec.type"));
            item.addProperty("origin", "organic");
            item.addProperty("branding", "Redazione");
            item.add("thumbnail", thumbnails);
            list.add(item);
        }
        JsonObject response = new JsonObject();
        response.addProperty("id", "standin-response");
        response.addProperty("session", session);
        response.add("list", list);
        return StandInServer.Answer.text(200, "application/json", gson.toJson(response));
    }

    private List<File> articles() {
        List<File> articles = new ArrayList<>();
        File[] folders = new File(content, ARTICLES).listFiles();
        if (folders != null) {
            Arrays.sort(folders);
            for (File folder : folders) {
                if (folder.getName().startsWith("articolo-") && new File(folder, "content.json").isFile()) {
                    articles.add(folder);
                }
            }
        }
        return articles;
    }

    private static String firstImage(JsonObject detail) {
        if (detail.has("media")) {
            for (JsonElement media : detail.getAsJsonArray("media")) {
                if (media.getAsJsonObject().get("mimeType").getAsString().startsWith("image")) {
                    return media.getAsJsonObject().get("href").getAsString();
                }
            }
        }
        return "";
    }
}
