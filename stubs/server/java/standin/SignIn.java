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
 */
final class SignIn implements StandInServer.Route {

    /** dev_id -> user name signed in through the web login page. */
    static final Map<String, String> SIGNED_IN = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();

    @Override
    public StandInServer.Answer answer(StandInServer.Request request) throws IOException {
        if (!request.host.startsWith("login.") || !"POST".equals(request.method)) {
            return null;
        }
        if (request.path.endsWith("/apngateway/login")) {
            JsonObject posted = gson.fromJson(request.body, JsonObject.class);
            String deviceId = string(posted, "dev_id");
            JsonObject profile = new JsonObject();
            profile.addProperty("profile_id", SIGNED_IN.get(deviceId));
            profile.addProperty("hash_id", string(posted, "hash"));
            JsonObject user = new JsonObject();
            user.addProperty("authorization", false);
            user.addProperty("status", SIGNED_IN.containsKey(deviceId) ? "logged" : "anonymous");
            user.addProperty("promo_id", "");
            user.addProperty("product_id", "");
            user.add("profile", profile);
            return StandInServer.Answer.text(200, "application/json", gson.toJson(user));
        }
        if (request.path.endsWith("/apngateway/registrazione")) {
            JsonObject posted = gson.fromJson(request.body, JsonObject.class);
            boolean complete = !string(posted, "dev_id").isEmpty() && !string(posted, "app_id").isEmpty();
            JsonObject answer = new JsonObject();
            answer.addProperty("status", complete ? 200 : 400);
            answer.addProperty("message", complete ? "registrato" : "dati mancanti");
            return StandInServer.Answer.text(200, "application/json", gson.toJson(answer));
        }
        return null;
    }

    private static String string(JsonObject object, String name) {
        return object != null && object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }
}
