/*
 * Checks SongActivity against songs read from stubs/songs.json and written into the app's database
 * before each test, under the same name and keys that MainActivity.showSongs uses. start builds
 * the launching intent and runs the activity through setup; the other helpers read views and fill
 * an options menu for the tests to click. Each test drives one feature of the screen through its
 * views, menu or dialogs and checks what Robolectric's shadows report.
 */
package com.ralrelio.troublemaker.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralrelio.troublemaker.R;
import com.ralrelio.troublemaker.entities.Song;
import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class SongActivityTest {

    // Stores the stand-in server's songs in the app's database, as a sync does.
    static void storeSongs() throws Exception {
        // The database name "basic" and the "songs:" key scheme match MainActivity.showSongs, so
        // the screen finds these songs as it would after a sync.
        DB database = DBFactory.open(RuntimeEnvironment.getApplication(), "basic");
        // The relative path is resolved against the JVM's working directory, so the tests must run
        // from the folder that holds stubs.
        for (Song song : new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs/songs.json")), "UTF-8"), Song[].class)) {
            database.put("songs:" + song.Id(), song);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Creates PicassoProvider before any screen starts, as Launcher.launch also does.
        Robolectric.setupContentProvider(PicassoProvider.class);
        storeSongs();
    }

    static ActivityController<SongActivity> start(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongActivity.class);
        intent.putExtra("id", id);
        // The artist extra is always 10, even for song 2, whose artist id in the list data is 11.
        intent.putExtra("artist", 10);
        // setup runs create, start and resume, so the screen has already handled the intent before
        // a test looks at it.
        return Robolectric.buildActivity(SongActivity.class, intent).setup();
    }

    static SongActivity open(int id) {
        return start(id).get();
    }

    static String text(SongActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Menu menu(SongActivity activity) {
        Menu menu = new RoboMenu(activity);
        // RoboMenu is Robolectric's in-memory Menu; calling onCreateOptionsMenu fills it, with
        // fullscreen at index 0 and credits at index 1 as the tests use them.
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void showsTheStoredSong() {
        SongActivity activity = open(1);
        assertEquals("Trouble Maker", text(activity, R.id.artist));
        assertEquals("Troublemaker", text(activity, R.id.title));
        assertEquals("ko", text(activity, R.id.lang));
        assertTrue(text(activity, R.id.textView1).startsWith("나는 너의 트러블메이커"));
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(View.VISIBLE, activity.contentLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.bottomToolbox.getVisibility());
        assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.cover)).getDrawable());
        // The credits item is checked for a song that loaded, and unchecked when loading failed,
        // as the next test shows.
        assertTrue(menu(activity).getItem(1).isChecked());
    }

    @Test
    public void anIdThatIsNotStoredClosesTheScreenAndItsDatabase() {
        // Id 99 is not among the stored songs, so the screen hides its content, shows a toast and
        // finishes itself.
        ActivityController<SongActivity> controller = start(99);
        SongActivity activity = controller.get();
        assertEquals(View.GONE, activity.contentLayout.getVisibility());
        assertFalse(menu(activity).getItem(1).isChecked());
        assertEquals("This song could not be loaded", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        controller.destroy();
        // Destroying the screen must close its database, so even songs:1, a key that does exist,
        // throws.
        assertThrows(SnappydbException.class, () -> activity.database.getObject("songs:1", Song.class));
    }

    @Test
    public void theTabsSwitchTheLyrics() {
        SongActivity activity = open(1);
        TextView english = activity.findViewById(R.id.switchLangEng);
        // The romanized, English and Hangul tabs each swap the lyrics text; the chosen tab is
        // painted #112414 and the others #cccccc, checked here on the English tab.
        activity.findViewById(R.id.switchLangRom).performClick();
        assertTrue(text(activity, R.id.textView1).startsWith("naneun neoui"));
        english.performClick();
        assertTrue(text(activity, R.id.textView1).startsWith("I am your troublemaker"));
        assertEquals(Color.parseColor("#112414"), english.getCurrentTextColor());
        activity.findViewById(R.id.switchLangHan).performClick();
        assertTrue(text(activity, R.id.textView1).startsWith("나는"));
        assertEquals(Color.parseColor("#cccccc"), english.getCurrentTextColor());

        // Song 2 has no English lyrics, so its English tab leaves the lyrics view empty.
        SongActivity withoutEnglish = open(2);
        withoutEnglish.findViewById(R.id.switchLangEng).performClick();
        assertEquals("", text(withoutEnglish, R.id.textView1));
    }

    @Test
    public void theLanguageDialogOffersOnlyTheSongsTexts() {
        SongActivity activity = open(2);
        // For song 2 the dialog offers Korean and romanized but hides English; picking an option
        // sets the lyrics and dismisses the dialog.
        activity.findViewById(R.id.langSwitch).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.koreanTextView).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.englishTextView).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.romanTextView).getVisibility());
        dialog.findViewById(R.id.romanTextView).performClick();
        assertEquals("beobeul beobeul pap", text(activity, R.id.textView1).trim());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void zoomChangesTheLyricsSizeByAPixel() {
        SongActivity activity = open(1);
        TextView lyrics = activity.findViewById(R.id.textView1);
        // Each zoom click moves the text size by one pixel: from size s, zooming in gives s+1,
        // then two zoom-outs give s-1. The 0.01 delta absorbs float rounding.
        float size = lyrics.getTextSize();
        activity.findViewById(R.id.zoomin).performClick();
        assertEquals(size + 1, lyrics.getTextSize(), 0.01);
        activity.findViewById(R.id.zoomout).performClick();
        activity.findViewById(R.id.zoomout).performClick();
        assertEquals(size - 1, lyrics.getTextSize(), 0.01);
    }

    @Test
    public void fullscreenHidesTheChromeAndCloseFsBringsItBack() {
        SongActivity activity = open(1);
        ((RoboMenuItem) menu(activity).getItem(0)).click();
        // Menu item 0 hides the action bar, the header views, the toolbox and the language switch,
        // sets FLAG_FULLSCREEN and leaves only closeFS showing.
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.tvCondition).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.list_image).getVisibility());
        assertEquals(View.GONE, activity.bottomToolbox.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.langSwitch).getVisibility());
        // flags is a bit set, so the check masks out FLAG_FULLSCREEN alone.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ImageButton closeFS = activity.findViewById(R.id.closeFS);
        assertEquals(View.VISIBLE, closeFS.getVisibility());

        closeFS.performClick();
        // Runs whatever the click posted to the main looper before the restored state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvCondition).getVisibility());
        assertEquals(View.VISIBLE, activity.bottomToolbox.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.langSwitch).getVisibility());
        assertEquals(View.GONE, closeFS.getVisibility());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void creditsShowEachCreditedLanguage() {
        SongActivity activity = open(1);
        ((RoboMenuItem) menu(activity).getItem(1)).click();
        // Menu item 1 opens the credits dialog, which shows a name for each credited language and
        // hides both romanized rows for song 1.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Ralrelio", ((TextView) dialog.findViewById(R.id.koreanAuthTextView)).getText().toString());
        assertEquals("Jiwoo", ((TextView) dialog.findViewById(R.id.englishAuthTextView)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.englishTextView).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.romanTextView).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.romanAuthTextView).getVisibility());
    }
}
