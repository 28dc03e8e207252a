/*
 * Stand-in for the phone around the app: mounted storage, the media library, the contacts book, the
 * audio output and the web (reached through the JVM's proxy setting), set up together for the start
 * command and the tests, and taken down after.
 */
package standin;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public final class Host {
    private static WebStandIn web;

    private Host() {
    }

    public static WebStandIn setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaLibrary.install();
        ContactsBook.install();
        AudioDevice.install();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        web = WebStandIn.start();
        return web;
    }

    public static void tearDown() {
        ServiceHost.stopAll();
        if (web != null) {
            web.stop();
            web = null;
        }
    }
}
