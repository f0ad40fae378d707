package com.ralrelio.troublemaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.concurrent.Callable;

import kpoprocks.KpopRocksServer;

/**
 * Starts the app in its host, Robolectric, as Android starts it, with the KpopRocks stand-in server
 * running, and prints what the screen lists: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    // What the device does at a start: it has an id, creates the manifest's provider, then the launcher activity.
    public static Activity launch() throws Exception {
        // A fixed id means every launch asks the server for the same device's ratings.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // PicassoProvider records the context Picasso.get() needs; without it, loading an image
        // throws.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The launcher activity is resolved from the manifest, so the test starts whichever
        // activity the manifest names.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // The adapter is set only once InternetTask and, when online, the song fetch have
        // answered.
        idleUntil(() -> list.getAdapter() != null);
        return activity;
    }

    // Runs the main looper until done holds, as background work (AsyncTask, Retrofit) comes back to it.
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        // Gives up without failing after 200 rounds of 25 ms, about 5 s. Callers assert
        // afterwards.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            // Robolectric's paused main looper runs posted work only when idled.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void start() throws Exception {
        // Port 0 lets the system choose a free port.
        KpopRocksServer server = new KpopRocksServer(0, Paths.get("stubs/songs.json"));
        System.setProperty("kpoprocks.url", "http://127.0.0.1:" + server.port() + "/");
        ListAdapter songs = ((ListView) launch().findViewById(R.id.list)).getAdapter();
        for (int i = 0; i < songs.getCount(); i++) {
            System.out.println(songs.getItem(i));
        }
        server.stop();
    }
}
