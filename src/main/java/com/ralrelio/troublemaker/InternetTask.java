/*
 * Runs one HTTP request off the main thread against the address from KpopRocks.url() and hands the
 * activity true only when the server answers 200; any other status, a malformed address or an I/O
 * failure gives false.
 */
package com.ralrelio.troublemaker;

import android.os.AsyncTask;

import com.ralrelio.troublemaker.services.KpopRocks;
import com.ralrelio.troublemaker.ui.activities.MainActivity;
import com.snappydb.SnappydbException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Checks whether a remote host answers with HTTP 200 and reports the result to the activity.
 */
public class InternetTask extends AsyncTask<Void, Void, Boolean> {

    private MainActivity activity;


    public InternetTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        int responseCode = 0;
        try
        {
            HttpURLConnection connection = (HttpURLConnection)new URL(KpopRocks.url()).openConnection();
            // getResponseCode performs the request itself, so an error status such as 404 still
            // returns normally and ends up as false below.
            responseCode = connection.getResponseCode();
            connection.disconnect();

        }
        catch (MalformedURLException e1)
        {
            return false;
        }
        catch (IOException e)
        {
            return false;

        }
        if (responseCode == HttpURLConnection.HTTP_OK)
        {
            return true;
        }
        return false;

    }


    // Hand the connectivity result back to the activity.
    @Override
    protected void onPostExecute(Boolean internetConnection) {
        super.onPostExecute(internetConnection);

        try {
            // Called on the main thread; a SnappydbException it throws is only printed.
            activity.receiveInternetConnection(internetConnection);
        } catch (SnappydbException e) {
            e.printStackTrace();
        }

    }
}
