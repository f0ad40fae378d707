/*
 * Row taps open SongActivity, and an InternetTask started at creation calls
 * receiveInternetConnection back with whether the device is online. That callback opens the
 * database and, when online, fetches this device's song list through Retrofit. Being offline,
 * getting an unsuccessful answer or having the call fail all end in showSongs with an empty list.
 * showSongs merges whatever arrived into the database and rebuilds the rows from every stored
 * song, so the screen lists the database, not the response.
 */
package com.ralrelio.troublemaker.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrelio.troublemaker.DeviceId;
import com.ralrelio.troublemaker.InternetTask;
import com.ralrelio.troublemaker.R;
import com.ralrelio.troublemaker.entities.Song;
import com.ralrelio.troublemaker.services.KpopRocks;
import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher: syncs the song list from the KpopRocks server when it answers, lists the stored songs,
 * and opens the song that is tapped.
 */
public class MainActivity extends AppCompatActivity {

    ListView list;
    List<Song> songs;
    DB database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        list = findViewById(R.id.list);
        // The tap position indexes songs, which showSongs fills in the same order as the rows; the
        // intent carries the song's id and artist id as int extras.
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(MainActivity.this, SongActivity.class);
            intent.putExtra("id", songs.get(position).Id());
            intent.putExtra("artist", songs.get(position).ArtistId());
            startActivity(intent);
        });
        new InternetTask(this).execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // database stays null until receiveInternetConnection runs, so a screen closed before that
        // has nothing to close; a failing close is only logged.
        try {
            if (database != null) {
                database.close();
            }
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
    }

    // InternetTask's answer: online, fetch this device's song list first; either way, list the stored songs.
    public void receiveInternetConnection(Boolean internetConnection) throws SnappydbException {
        // The handle opened here is the one showSongs writes through and onDestroy closes, so it
        // must be open before any showSongs call below.
        database = DBFactory.open(this, "basic");
        if (!internetConnection) {
            showSongs(Collections.emptyList());
            return;
        }
        Call<List<Song>> songsCall = KpopRocks.invoke().songs(DeviceId.getDeviceId(getApplicationContext()));
        songsCall.enqueue(new Callback<List<Song>>() {
            @Override
            public void onResponse(Call<List<Song>> call, Response<List<Song>> response) {
                // Retrofit calls a response successful only for codes 200 to 299; any other code
                // stores nothing, and the stored songs are listed as they were.
                runOnUiThread(() -> showSongs(response.isSuccessful() ? response.body() : Collections.emptyList()));
            }

            @Override
            public void onFailure(Call<List<Song>> call, Throwable t) {
                runOnUiThread(() -> showSongs(Collections.emptyList()));
            }
        });
    }

    // Stores the fetched songs, then lists every stored one.
    void showSongs(List<Song> fetched) {
        try {
            for (Song song : fetched) {
                // Keys are "songs:" plus the id, so a song fetched again overwrites its stored
                // copy instead of adding a row; song 2 always lives under songs:2.
                database.put("songs:" + song.Id(), song);
            }
            songs = new ArrayList<>();
            List<String> titles = new ArrayList<>();
            // Rows follow the order in which findKeys returns the keys, and songs and titles grow
            // together, so index i of one matches index i of the other.
            for (String key : database.findKeys("songs:")) {
                Song song = database.getObject(key, Song.class);
                songs.add(song);
                titles.add(song.ArtistName() + " - " + song.Title());
            }
            list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
    }
}
