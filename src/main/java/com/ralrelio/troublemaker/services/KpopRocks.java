package com.ralrelio.troublemaker.services;

import com.ralrelio.troublemaker.entities.Song;

import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The KpopRocks server's API.
 */
public interface KpopRocks {

    // The server's address: the system property "kpoprocks.url", else this machine.
    static String url() {
        return System.getProperty("kpoprocks.url", "http://127.0.0.1:8088/");
    }

    /**
     * Builds a new client on each call and reads the base URL at that moment, so a property set
     * later only reaches later calls. Retrofit rejects a base URL that does not end in "/".
     */
    static KpopRocks invoke() {
        return new Retrofit.Builder()
                .baseUrl(url())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(KpopRocks.class);
    }

    // The song list, each song carrying this device's rating of it
    @GET("songs")
    Call<List<Song>> songs(@Query("device") String deviceId);

    // rating: 1 thumb up, 2 thumb down
    @POST("rate")
    Call<BaseResponse> rateSong(@Query("device") String deviceId, @Query("song") int songId, @Query("rating") int rating);
}
