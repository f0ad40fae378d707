/*
 * Drives MainActivity inside Robolectric, either against a local KpopRocksServer started by serve
 * or against a loopback port where nothing answers. It checks what the list shows, which intent a
 * tap starts and how thumb ratings travel to the server and back. KpopRocks.url reads the url
 * system property set here, so each test sets it before launching, and stopServer clears it
 * afterwards.
 */
package com.ralrelio.troublemaker.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrelio.troublemaker.DeviceId;
import com.ralrelio.troublemaker.Launcher;
import com.ralrelio.troublemaker.R;
import com.ralrelio.troublemaker.entities.Song;
import com.ralrelio.troublemaker.services.KpopRocks;
import com.snappydb.SnappydbException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Paths;

import kpoprocks.KpopRocksServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    KpopRocksServer server;

    @After
    public void stopServer() {
        // The property is cleared first so a later test that sets no url falls back to the
        // default; server stays null in the offline tests, which never call serve.
        System.clearProperty("kpoprocks.url");
        if (server != null) {
            server.stop();
        }
    }

    void serve() throws Exception {
        // Port 0 lets the system pick a free port, which server.port() then reads back into the
        // url.
        server = new KpopRocksServer(0, Paths.get("stubs/songs.json"));
        System.setProperty("kpoprocks.url", "http://127.0.0.1:" + server.port() + "/");
    }

    // Taps the row and returns the intent it started
    static Intent tap(Activity activity, int row) {
        ListView list = activity.findViewById(R.id.list);
        shadowOf(list).performItemClick(row);
        // Robolectric records the started intent instead of opening the screen; it returns null
        // when the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    static int rating(String device, int songId) throws Exception {
        // This is a synchronous call on the test thread, so it sees the server's current state; -1
        // means the song was not in the list at all.
        for (Song song : KpopRocks.invoke().songs(device).execute().body()) {
            if (song.Id() == songId) {
                return song.RatingValue();
            }
        }
        return -1;
    }

    // The song screen's icon on that thumb
    static int thumb(int songId, int thumbId) {
        // Builds a fresh song screen for songId from the stored songs and returns the resource id
        // that its thumb's drawable was created from.
        return shadowOf(((ImageButton) SongActivityTest.open(songId).findViewById(thumbId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void offlineListsTheStoredSongsAndATapOpensOne() throws Exception {
        // Nothing is expected to answer on this loopback port, so whichever path the app takes,
        // showSongs gets an empty list and the rows are only the songs that storeSongs wrote.
        System.setProperty("kpoprocks.url", "http://127.0.0.1:1/");
        SongActivityTest.storeSongs();
        Activity activity = Launcher.launch();
        assertEquals(2, ((ListView) activity.findViewById(R.id.list)).getCount());
        Intent started = tap(activity, 1);
        assertEquals(SongActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("id", 0));
        assertEquals(11, started.getIntExtra("artist", 0));
    }

    @Test
    public void destroyingTheListClosesItsDatabase() throws Exception {
        System.setProperty("kpoprocks.url", "http://127.0.0.1:1/");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Launcher.idleUntil(() -> controller.get().list.getAdapter() != null);
        controller.destroy();
        // After destroy, the activity's database handle must refuse any further call.
        assertThrows(SnappydbException.class, () -> controller.get().database.findKeys("songs:"));
    }

    @Test
    public void onlineSyncsTheServersSongsAndATapOpensOne() throws Exception {
        serve();
        Activity activity = Launcher.launch();
        ListView list = activity.findViewById(R.id.list);
        assertEquals(2, list.getCount());
        assertEquals("Trouble Maker - Troublemaker", list.getItemAtPosition(0));
        Intent started = tap(activity, 1);
        assertEquals(11, started.getIntExtra("artist", 0));
        SongActivity song = Robolectric.buildActivity(SongActivity.class, started).setup().get();
        assertEquals("Bubble Pop!", ((TextView) song.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void thumbsReachTheServerAndComeBackWithTheNextSync() throws Exception {
        serve();
        Launcher.launch();
        String device = DeviceId.getDeviceId(RuntimeEnvironment.getApplication());
        SongActivity activity = SongActivityTest.open(1);

        activity.findViewById(R.id.thumbup).performClick();
        // idleUntil gives up silently after 200 rounds of 25 ms, about 5 s, so the assertion below
        // is what fails if the rating never arrives.
        Launcher.idleUntil(() -> rating(device, 1) == 1);
        assertEquals(1, rating(device, 1));
        assertEquals(0, rating("another device", 1));
        // Launching again resyncs, storing song 1 with RatingValue 1, so the new song screen
        // lights the up thumb and dims the down one.
        Launcher.launch();
        assertEquals(R.drawable.rating_good_on, thumb(1, R.id.thumbup));
        assertEquals(R.drawable.rating_bad, thumb(1, R.id.thumbdown));

        activity.findViewById(R.id.thumbdown).performClick();
        Launcher.idleUntil(() -> rating(device, 1) == 2);
        Launcher.launch();
        assertEquals(R.drawable.rating_good, thumb(1, R.id.thumbup));
        assertEquals(R.drawable.rating_bad_on, thumb(1, R.id.thumbdown));
    }
}
