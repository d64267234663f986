// Part of the stand-in server (see StubServer): stands in for the photo-translation service
// (OcrTranslationViewModel): the text found in the picture sent, and its translation. Lacking OCR, its
// text is what ImageFacts reads off the picture; the translation is the stand-in Translator's.
package server;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

final class PhotoTranslation {
    private PhotoTranslation() {}

    static void answer(HttpExchange ex) throws IOException, JSONException {
        Map<String, String> query = StubServer.query(ex);
        ImageFacts facts = ImageFacts.read(StubServer.body(ex));
        if (facts == null) {
            StubServer.sendJson(ex, 400, Recognition.error("image format error"));
            return;
        }
        String text = String.join("\n", facts.lines());
        StubServer.sendJson(ex, 200, new JSONObject().put("originalText", text)
            .put("translatedText", Translator.translate(text, query.get("from"), query.get("to"))).toString());
    }
}
