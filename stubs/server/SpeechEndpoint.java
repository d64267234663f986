// Part of the stand-in server (see StubServer): stands in for the text-to-speech service.
// GET /tts?lang=&text= answers a WAV file (8 kHz, 8-bit mono) with one short tone per character
// of the text, its pitch taken from the character, so each text sounds its own.
package server;

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class SpeechEndpoint {
    private SpeechEndpoint() {}

    private static final int RATE = 8000;

    static void handle(HttpExchange ex) throws IOException {
        String text = StubServer.query(ex).getOrDefault("text", "");
        if (text.isBlank()) {
            StubServer.sendJson(ex, 400, "{\"error\":\"empty text\"}");
            return;
        }
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        text.codePoints().limit(200).forEach(cp -> {
            double freq = 220 + (cp % 48) * 12;
            for (int i = 0; i < RATE / 10; i++) {
                pcm.write(i < RATE / 12 ? (int) (128 + 60 * Math.sin(2 * Math.PI * freq * i / RATE)) : 128);
            }
        });
        byte[] data = pcm.toByteArray();
        ByteBuffer wav = ByteBuffer.allocate(44 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + data.length).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(data.length).put(data);
        StubServer.send(ex, 200, "audio/wav", wav.array());
    }
}
