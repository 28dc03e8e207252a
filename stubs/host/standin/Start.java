/*
 * The start command (see README): the host, Robolectric, launches the app's MainActivity as a phone
 * would, with the stand-ins of this folder in place (storage mounted, a few real MP3 files known to
 * the media library, a few contacts in the contacts book, the web stand-in reached through the JVM's
 * proxy setting, the ad stand-in).
 * It prints the visible texts of the screen and saves a screenshot to target/start.png.
 * Run it with: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static final String[][] SONGS = {
        {"Morning Light", "Anna Vale", "Skyline", "4"},
        {"River Song", "Anna Vale", "Skyline", "5"},
        {"Night Drive", "The Lanterns", "Roads", "6"},
    };
    private static final String[] CONTACTS = {"Anna", "Ben", "Carla"};

    @Test
    public void start() throws Exception {
        Host.setUp();
        try {
            File music = new File(Environment.getExternalStorageDirectory(), "Music");
            music.mkdirs();
            for (String[] song : SONGS) {
                File file = Mp3.write(new File(music, song[0] + ".mp3"), Integer.parseInt(song[3]));
                MediaLibrary.addSong(RuntimeEnvironment.getApplication(), file, song[0], song[1], song[2]);
            }
            for (String name : CONTACTS) {
                ContactsBook.addContact(RuntimeEnvironment.getApplication(), name);
            }
            Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            View screen = home.getWindow().getDecorView();
            print(screen);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                print(dialog.getWindow().getDecorView());
            }
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            File png = new File("target", "start.png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            Host.tearDown();
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
