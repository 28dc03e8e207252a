/*
 * Stand-in for the device's audio output: gives Robolectric's ShadowMediaPlayer the media info of
 * every source the app opens. The duration comes from the MP3 itself (its first frame's bitrate
 * and the data's length): a file path, a content:// row of the media library (its _data file), or
 * an http address (fetched through the JVM's proxy setting, so the web stand-in answers). A
 * source that cannot be read gets no media info, so the player refuses it.
 */
package standin;

import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

public final class AudioDevice {
    private static final int[] MPEG1_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

    private AudioDevice() {
    }

    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(AudioDevice::info);
    }

    private static MediaInfo info(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            String name = String.valueOf(field.get(source));
            int ms = name.startsWith("http") ? urlDuration(name) : fileDuration(file(name));
            return ms < 0 ? null : new MediaInfo(ms, 0);
        } catch (ReflectiveOperationException | IOException | RuntimeException e) {
            return null;
        }
    }

    private static File file(String name) {
        if (!name.startsWith("content://")) {
            return new File(name.startsWith("file://") ? Uri.parse(name).getPath() : name);
        }
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse(name), new String[] {"_data"}, null, null, null)) {
            return c != null && c.moveToFirst() ? new File(c.getString(0)) : new File("");
        }
    }

    private static int fileDuration(File file) throws IOException {
        if (!file.isFile()) {
            return -1;
        }
        try (InputStream in = new FileInputStream(file)) {
            return duration(in, file.length());
        }
    }

    private static int urlDuration(String address) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        try {
            if (conn.getResponseCode() >= 400) {
                return -1;
            }
            try (InputStream in = conn.getInputStream()) {
                return duration(in, conn.getContentLengthLong());
            }
        } finally {
            conn.disconnect();
        }
    }

    /** Milliseconds of a constant-bitrate MP3 of the given length, from its first frame header. */
    private static int duration(InputStream in, long length) throws IOException {
        byte[] head = in.readNBytes(64 * 1024);
        int i = 0;
        if (head.length > 10 && head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
            i = 10 + ((head[6] & 0x7f) << 21 | (head[7] & 0x7f) << 14 | (head[8] & 0x7f) << 7 | (head[9] & 0x7f));
        }
        for (; i + 2 < head.length; i++) {
            int b1 = head[i + 1] & 0xff;
            int index = (head[i + 2] & 0xff) >> 4;
            if ((head[i] & 0xff) == 0xff && (b1 & 0xe0) == 0xe0 && ((b1 >> 1) & 3) == 1 && index > 0 && index < 15) {
                int kbps = ((b1 >> 3) & 3) == 3 ? MPEG1_KBPS[index] : MPEG2_KBPS[index];
                return (int) ((length - i) * 8 / kbps);
            }
        }
        return -1;
    }
}
