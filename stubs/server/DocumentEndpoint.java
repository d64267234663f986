// Part of the stand-in server (see StubServer): stands in for the document translation service.
// POST /doc/translate?name=&from=&to= with the document's bytes answers the translated document in
// the same format: a .docx has the text of each run translated by Translator, a plain-text document
// each line; other formats are refused (415).
package server;

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

final class DocumentEndpoint {
    private DocumentEndpoint() {}

    private static final Pattern RUN = Pattern.compile("(<w:t(?: [^>]*)?>)([^<]*)(</w:t>)");

    static void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = StubServer.query(ex);
        String from = q.getOrDefault("from", ""), to = q.getOrDefault("to", "");
        byte[] doc = StubServer.body(ex);
        if (q.getOrDefault("name", "").toLowerCase().endsWith(".docx")) {
            StubServer.send(ex, 200, "application/octet-stream", docx(doc, from, to));
            return;
        }
        String text;
        try {
            text = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(doc)).toString();
        } catch (CharacterCodingException e) {
            StubServer.sendJson(ex, 415, "{\"error\":\"unsupported document format\"}");
            return;
        }
        String out = text.lines().map(l -> l.isBlank() ? l : Translator.translate(l, from, to)).collect(Collectors.joining("\n"));
        StubServer.send(ex, 200, "text/plain; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] docx(byte[] doc, String from, String to) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(doc)); ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                if (e.getName().equals("word/document.xml")) {
                    Matcher m = RUN.matcher(new String(data, StandardCharsets.UTF_8));
                    data = m.replaceAll(r -> Matcher.quoteReplacement(r.group(1)
                            + (r.group(2).isBlank() ? r.group(2) : Translator.translate(r.group(2), from, to)) + r.group(3)))
                            .getBytes(StandardCharsets.UTF_8);
                }
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(data);
            }
        }
        return bytes.toByteArray();
    }
}
