// Part of the stand-in server (see StubServer): stands in for the document translation service.
// POST /doc/translate?name=&from=&to= with the document's bytes answers the translated document in
// the same format, each piece of text translated by Translator: a .docx each run, a .pdf each line of
// each page (through PDFBox, a page of the answer for each page sent), a Word 97 .doc each paragraph
// (through Apache POI's HWPF), a plain-text document each line; other formats are refused (415) and
// a document that can't be read is answered 422. The PDF's fonts are read from the class path, where
// Robolectric's native runtime carries them: Latin, CJK and symbols, each character in the first
// that has it.
package server;

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.Paragraph;

final class DocumentEndpoint {
    private DocumentEndpoint() {}

    private static final Pattern RUN = Pattern.compile("(<w:t(?: [^>]*)?>)([^<]*)(</w:t>)");
    private static final String[] FONTS = {"/fonts/Roboto-Regular.ttf", "/fonts/DroidSansFallback.ttf", "/fonts/NotoSansSymbols-Regular-Subsetted.ttf"};
    private static final float MARGIN = 50, FONT_SIZE = 12, LEADING = 1.4f;

    static void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = StubServer.query(ex);
        String name = q.getOrDefault("name", "").toLowerCase(), from = q.getOrDefault("from", ""), to = q.getOrDefault("to", "");
        byte[] doc = StubServer.body(ex), translated;
        try {
            translated = name.endsWith(".docx") ? docx(doc, from, to) : name.endsWith(".pdf") ? pdf(doc, from, to)
                    : name.endsWith(".doc") ? word97(doc, from, to) : null;
        } catch (IOException e) {
            StubServer.sendJson(ex, 422, "{\"error\":\"unreadable document\"}");
            return;
        }
        if (translated != null) {
            StubServer.send(ex, 200, "application/octet-stream", translated);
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

    private static byte[] pdf(byte[] doc, String from, String to) throws IOException {
        try (PDDocument source = Loader.loadPDF(doc); PDDocument answer = new PDDocument()) {
            List<TrueTypeFont> faces = new ArrayList<>();
            List<PDType0Font> fonts = new ArrayList<>();
            for (String font : FONTS) {
                try (InputStream in = DocumentEndpoint.class.getResourceAsStream(font)) {
                    faces.add(new TTFParser().parse(new RandomAccessReadBuffer(in)));
                }
                fonts.add(PDType0Font.load(answer, faces.get(faces.size() - 1), true));
            }
            PDFTextStripper stripper = new PDFTextStripper();
            for (int page = 1; page <= source.getNumberOfPages(); page++) {
                stripper.setStartPage(page);
                stripper.setEndPage(page);
                List<List<Run>> lines = new ArrayList<>();
                float widest = 1;
                for (String line : stripper.getText(source).lines().toList()) {
                    List<Run> runs = runs(line.isBlank() ? "" : Translator.translate(line, from, to), faces, fonts);
                    float width = 0;
                    for (Run run : runs) width += run.font.getStringWidth(run.text) / 1000;
                    widest = Math.max(widest, width);
                    lines.add(runs);
                }
                PDRectangle box = source.getPage(page - 1).getMediaBox();
                // The lines keep to the page: the font shrinks for the widest line and for many lines.
                float size = Math.min(FONT_SIZE, Math.min((box.getWidth() - 2 * MARGIN) / widest,
                        (box.getHeight() - 2 * MARGIN) / (LEADING * Math.max(1, lines.size()))));
                PDPage out = new PDPage(box);
                answer.addPage(out);
                try (PDPageContentStream text = new PDPageContentStream(answer, out)) {
                    text.beginText();
                    text.setLeading(size * LEADING);
                    text.newLineAtOffset(box.getLowerLeftX() + MARGIN, box.getUpperRightY() - MARGIN - size);
                    for (List<Run> line : lines) {
                        for (Run run : line) {
                            text.setFont(run.font, size);
                            text.showText(run.text);
                        }
                        text.newLine();
                    }
                    text.endText();
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            answer.save(bytes);
            return bytes.toByteArray();
        }
    }

    /** A piece of a line in one font. */
    private record Run(PDType0Font font, String text) {}

    /** Splits the line into runs, each character in the first font that has its glyph. */
    private static List<Run> runs(String line, List<TrueTypeFont> faces, List<PDType0Font> fonts) throws IOException {
        List<Run> runs = new ArrayList<>();
        int[] chars = line.codePoints().toArray();
        for (int start = 0, end; start < chars.length; start = end) {
            int face = face(chars[start], faces);
            for (end = start + 1; end < chars.length && face(chars[end], faces) == face; end++) {}
            runs.add(new Run(fonts.get(face), new String(chars, start, end - start)));
        }
        return runs;
    }

    private static int face(int c, List<TrueTypeFont> faces) throws IOException {
        for (int i = 0; i < faces.size(); i++) {
            if (faces.get(i).getUnicodeCmapLookup().getGlyphId(c) != 0) return i;
        }
        return 0;
    }

    private static byte[] word97(byte[] doc, String from, String to) throws IOException {
        try (HWPFDocument word = new HWPFDocument(new ByteArrayInputStream(doc))) {
            for (int i = 0; i < word.getRange().numParagraphs(); i++) {
                Paragraph paragraph = word.getRange().getParagraph(i);
                // A paragraph's text ends in its mark (and a table cell's in the cell mark), which stay;
                // the text is replaced once, at the paragraph's start (the translation holds it again).
                String text = paragraph.text().replaceAll("[\\r\\u0007]+$", "");
                if (!text.isBlank()) paragraph.replaceText(text, Translator.translate(text, from, to), 0);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            word.write(bytes);
            return bytes.toByteArray();
        }
    }
}
