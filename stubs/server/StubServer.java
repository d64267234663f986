// Stand-in for the servers the app talks to (translation, essay correction, documents, recognition,
// weather), which are outside code that can't be had here. One small HTTP server, JDK only; each
// endpoint lives in a file of its own beside this one and answers from the request it is sent.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import org.json.JSONException;

public final class StubServer {
    private StubServer() {}

    /** Starts the server on this machine's loopback; port 0 takes a free port (see getAddress()). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        // Each endpoint registers its contexts here, one line each.
        server.createContext("/weather/forecast", Forecast::handle);
        server.createContext("/weather/city", CitySearch::handle);
        server.createContext("/translate", json(TranslateEndpoint::answer));
        server.createContext("/tts", SpeechEndpoint::handle);
        server.createContext("/correct", json(CorrectionEndpoint::answer));
        server.createContext("/doc/translate", DocumentEndpoint::handle);
        server.createContext("/discern/", json(Recognition::answer));
        server.createContext("/photo/translate", json(PhotoTranslation::answer));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Stand-in server on http://localhost:" + server.getAddress().getPort());
    }

    // ---- helpers for the endpoints ----

    /** An endpoint that builds JSON: its JSON errors reach the server as I/O errors. */
    interface JsonEndpoint {
        void answer(HttpExchange ex) throws IOException, JSONException;
    }

    static HttpHandler json(JsonEndpoint endpoint) {
        return ex -> {
            try {
                endpoint.answer(ex);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        };
    }

    static byte[] body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    static void send(HttpExchange ex, int code, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void sendJson(HttpExchange ex, int code, String json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
