/*
 * Stand-in for the song files of the music sites and of the phone: a real MP3 made of whole silent
 * MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono), padded so the stream keeps exactly
 * 16000 bytes a second, which players and tag readers accept like any other MP3.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

public final class Mp3 {
    private static final int BITRATE = 128000;
    private static final int RATE = 44100;
    private static final int SAMPLES = 1152;

    private Mp3() {
    }

    /** A whole number of silent frames lasting the given seconds (rounded up to a frame). */
    public static byte[] silence(int seconds) {
        long frames = ((long) seconds * RATE + SAMPLES - 1) / SAMPLES;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long written = 0;
        for (long i = 1; i <= frames; i++) {
            // frame i ends where 128 kbit/s puts it; the one-byte padding slot absorbs the remainder
            long end = i * SAMPLES * BITRATE / 8 / RATE;
            boolean padded = end - written > 417;
            byte[] frame = new byte[padded ? 418 : 417];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB; // MPEG-1, Layer III, no CRC
            frame[2] = (byte) (0x90 | (padded ? 0x02 : 0)); // 128 kbit/s, 44.1 kHz
            frame[3] = (byte) 0xC0; // mono; zero side info and main data = silence
            out.write(frame, 0, frame.length);
            written += frame.length;
        }
        return out.toByteArray();
    }

    public static File write(File f, int seconds) {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(silence(seconds));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return f;
    }
}
