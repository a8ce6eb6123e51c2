package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plain stand-in for the sign-in service (a sign-in service is not rebuilt): device login and
 * registration answer from what was posted, and the web login form records which user signed in on
 * which device. Nobody is ever a paying subscriber: authorization is always false.
 * It also serves the web pages the app's WebViews load: login and personal data
 * ({@code wi/dev.profile}), subscription info ({@code wi/info.abbonamento}), the article paywall
 * ({@code wi/dev.paywall}) and its offer ({@code wi/user.purchase}); their links are the app's
 * {@code it.repubblica.m://} callbacks. The terms page is a held file.
 */
final class SignIn implements StandInServer.Route {

    /** dev_id -> user name signed in through the web login page. */
    static final Map<String, String> SIGNED_IN = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();

    @Override
    public StandInServer.Answer answer(StandInServer.Request request) throws IOException {
        if (!request.host.startsWith("login.")) {
            return null;
        }
        boolean post = "POST".equals(request.method);
        if (post && request.path.endsWith("/apngateway/login")) {
            JsonObject posted = gson.fromJson(request.body, JsonObject.class);
            String deviceId = string(posted, "dev_id");
            JsonObject user = new JsonObject();
            user.addProperty("authorization", false);
            user.addProperty("status", SIGNED_IN.containsKey(deviceId) ? "logged" : "anonymous");
            user.addProperty("promo_id", "");
            user.addProperty("product_id", "");
            // a device nobody signed in on has no profile: the app then counts it as logged out
            if (SIGNED_IN.containsKey(deviceId)) {
                JsonObject profile = new JsonObject();
                profile.addProperty("profile_id", SIGNED_IN.get(deviceId));
                profile.addProperty("hash_id", string(posted, "hash"));
                user.add("profile", profile);
            }
            return StandInServer.Answer.text(200, "application/json", gson.toJson(user));
        }
        if (post && request.path.endsWith("/apngateway/registrazione")) {
            JsonObject posted = gson.fromJson(request.body, JsonObject.class);
            boolean complete = !string(posted, "dev_id").isEmpty() && !string(posted, "app_id").isEmpty();
            JsonObject answer = new JsonObject();
            answer.addProperty("status", complete ? 200 : 400);
            answer.addProperty("message", complete ? "registrato" : "dati mancanti");
            return StandInServer.Answer.text(200, "application/json", gson.toJson(answer));
        }
        String deviceId = request.query.containsKey("dev_id") ? request.query.get("dev_id") : "";
        if (request.path.endsWith("/apngateway/wi/dev.profile")) {
            return post ? signIn(StandInServer.parseQuery(request.body), "it.repubblica.m://profilo.close/--/--/--/L") : profile(deviceId);
        }
        if (request.path.endsWith("/apngateway/wi/info.abbonamento")) {
            return page("Informazioni abbonamento", (SIGNED_IN.containsKey(deviceId) ? "<p>Utente: " + escape(SIGNED_IN.get(deviceId)) + "</p>"
                    : "<p><a href=\"/apngateway/wi/dev.profile?dev_id=" + escape(deviceId) + "\">Accedi</a></p>")
                    + "<p>Abbonamento: non attivo</p><p><a href=\"it.repubblica.m://buy\">Abbonati</a></p>"
                    + "<p><a href=\"it.repubblica.m://close\">Chiudi</a></p>");
        }
        if (request.path.endsWith("/apngateway/wi/dev.paywall")) {
            String article = request.query.containsKey("articleURL") ? request.query.get("articleURL") : "";
            return page("Contenuto riservato agli abbonati", "<p>" + escape(article) + "</p>"
                    + "<p><a href=\"it.repubblica.m://profilo.login\">Accedi</a></p>"
                    + "<p><a href=\"/apngateway/wi/user.purchase?dev_id=" + escape(deviceId) + "\">Abbonati</a></p>"
                    + "<p><a href=\"it.repubblica.m://close\">Chiudi</a></p>");
        }
        if (request.path.endsWith("/apngateway/wi/user.purchase")) {
            // registering for the offer signs the user in; the payment never happens
            return post ? signIn(StandInServer.parseQuery(request.body), "it.repubblica.m://profilo.close/mensile/prova/9.99/R")
                    : page("Abbonamento mensile 9,99 euro", form("/apngateway/wi/user.purchase", deviceId, "Registrati e abbonati")
                    + "<p><a href=\"it.repubblica.m://profilo.close\">Torna all'articolo</a></p>");
        }
        return null;
    }

    /** The login form for a device nobody signed in on, the personal data of the one who did. */
    private static StandInServer.Answer profile(String deviceId) {
        if (SIGNED_IN.containsKey(deviceId)) {
            return page("Dati personali", "<p>Utente: " + escape(SIGNED_IN.get(deviceId)) + "</p>"
                    + "<p><a href=\"it.repubblica.m://close\">Chiudi</a></p>");
        }
        return page("Accedi", form("/apngateway/wi/dev.profile", deviceId, "Accedi") + "<p><a href=\"it.repubblica.m://close\">Chiudi</a></p>");
    }

    private static String form(String action, String deviceId, String button) {
        return "<form method=\"post\" action=\"" + action + "\"><input type=\"hidden\" name=\"dev_id\" value=\"" + escape(deviceId) + "\">"
                + "<input name=\"username\"><input name=\"password\" type=\"password\"><button>" + button + "</button></form>";
    }

    /** A form's answer: the user is signed in on the device and the app is sent the given callback. */
    private static StandInServer.Answer signIn(Map<String, String> form, String close) {
        String deviceId = form.containsKey("dev_id") ? form.get("dev_id") : "";
        String user = form.containsKey("username") ? form.get("username") : "";
        if (deviceId.isEmpty() || user.isEmpty() || !form.containsKey("password") || form.get("password").isEmpty()) {
            return page("Accedi", "<p>Nome utente e password obbligatori</p>");
        }
        SIGNED_IN.put(deviceId, user);
        return page("Accesso eseguito", "<script>location.href='" + close + "';</script><p><a href=\"" + close + "\">Continua</a></p>");
    }

    private static StandInServer.Answer page(String title, String body) {
        return StandInServer.Answer.text(200, "text/html; charset=utf-8",
                "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String string(JsonObject object, String name) {
        return object != null && object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }
}
