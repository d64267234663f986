// Part of the stand-in server (see StubServer): stands in for the text translation service.
// POST /translate {q, from, to} answers {query, translation[], speakUrl, resultSpeakUrl}; the
// translation comes from Translator, the speech URLs point at this server's /tts (SpeechEndpoint).
package server;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TranslateEndpoint {
    private TranslateEndpoint() {}

    static void answer(HttpExchange ex) throws IOException, JSONException {
        JSONObject req = new JSONObject(new String(StubServer.body(ex), StandardCharsets.UTF_8));
        String q = req.optString("q"), from = req.optString("from"), to = req.optString("to");
        if (q.isBlank()) {
            StubServer.sendJson(ex, 400, new JSONObject().put("error", "empty text").toString());
            return;
        }
        String result = Translator.translate(q, from, to);
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/tts?lang=";
        StubServer.sendJson(ex, 200, new JSONObject()
                .put("query", q)
                .put("translation", new JSONArray().put(result))
                .put("speakUrl", base + enc(from) + "&text=" + enc(q))
                .put("resultSpeakUrl", base + enc(to) + "&text=" + enc(result))
                .toString());
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
