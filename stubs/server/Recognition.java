// Part of the stand-in server (see StubServer): stands in for the picture-recognition service of the
// scan library (discern.DiscernViewModel): an access token for the app's credentials, then the names
// (/discern/classify) or the text (/discern/text/<type>) found in the picture sent. Lacking a trained
// model, it answers with what ImageFacts reads off that picture.
package server;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Recognition {
    /**
     * Tokens issued here stay valid until the process ends, though expires_in promises 30 days;
     * the real service stops accepting a token once it expires.
     */
    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();
    private static final Map<String, String> KINDS = Map.of("1", "植物", "2", "果蔬", "3", "菜品", "4", "动物");

    private Recognition() {}

    static void answer(HttpExchange ex) throws IOException, JSONException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = StubServer.query(ex);
        if (path.equals("/discern/token")) {
            JSONObject request = new JSONObject(new String(StubServer.body(ex), StandardCharsets.UTF_8));
            // Any non-empty client_id and client_secret get a token here; the real service checks
            // the pair against the app's registered credentials.
            if (request.optString("client_id").isEmpty() || request.optString("client_secret").isEmpty()) {
                StubServer.sendJson(ex, 401, error("unknown client"));
                return;
            }
            String token = UUID.randomUUID().toString();
            TOKENS.add(token);
            StubServer.sendJson(ex, 200, new JSONObject().put("access_token", token).put("expires_in", 2592000).toString());
            return;
        }
        if (!TOKENS.contains(query.get("access_token"))) {
            StubServer.sendJson(ex, 401, error("Access token invalid or no longer valid"));
            return;
        }
        ImageFacts facts = ImageFacts.read(StubServer.body(ex));
        if (facts == null) {
            StubServer.sendJson(ex, 400, error("image format error"));
        } else if (path.equals("/discern/classify")) {
            String kind = KINDS.getOrDefault(query.get("type"), "物体");
            JSONArray result = new JSONArray();
            for (Map.Entry<String, Double> c : facts.colours.subList(0, Math.min(3, facts.colours.size()))) {
                result.put(new JSONObject().put("name", c.getKey() + kind).put("score", c.getValue()));
            }
            StubServer.sendJson(ex, 200, new JSONObject().put("result", result).toString());
        } else {
            JSONArray words = new JSONArray();
            for (String line : facts.lines()) words.put(new JSONObject().put("words", line));
            StubServer.sendJson(ex, 200, new JSONObject().put("words_result", words).put("words_result_num", words.length()).toString());
        }
    }

    static String error(String message) {
        return "{\"error_msg\":" + JSONObject.quote(message) + "}";
    }
}
