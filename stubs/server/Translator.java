// Part of the stand-in server (see StubServer): the stand-in for a translation engine. It marks
// the given text with the language pair, so every answer follows from the words it was sent.
package server;

public final class Translator {
    private Translator() {}

    public static String translate(String text, String from, String to) {
        return "[" + from + "→" + to + "] " + text.trim();
    }
}
