/*
 * Shows one song's lyrics from the local SnappyDB store "basic" and lets the user switch between
 * the Korean, romanized and English texts, rate the song, zoom the text, go fullscreen and read
 * the translation credits. onCreate reads the song id from the intent, loads the Song object,
 * fills the views and keeps the three lyric strings in fields; every click handler and both
 * dialogs then read those fields. Ratings go to the remote service through an asynchronous
 * Retrofit call, and the local record is not updated. The database stays open for the activity's
 * lifetime and is closed in onDestroy. onCreateOptionsMenu reads the fav flag, so it relies on
 * onCreate having already run.
 */
package com.ralrelio.troublemaker.ui.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrelio.troublemaker.CreditsDialog;
import com.ralrelio.troublemaker.DeviceId;
import com.ralrelio.troublemaker.LanguageSwitchDialog;
import com.ralrelio.troublemaker.R;
import com.ralrelio.troublemaker.entities.Song;
import com.ralrelio.troublemaker.services.BaseResponse;
import com.ralrelio.troublemaker.services.KpopRocks;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Holds the three lyric variants in fields that are read once in onCreate and then reused by both
 * the toggle buttons and the language dialog, so each switch only re-parses HTML and does no
 * database read.
 */
public class SongActivity extends AppCompatActivity{

    private AdRequest adRequest;
    private InterstitialAd interstitial;
    private TextView switchLangEngTextView;
    private TextView switchLangRomTextView;
    private TextView switchLangHanTextView;

    /**
     * Set to true in onCreate when the song's Fsn() is positive. onCreateOptionsMenu reads it to
     * mark one of its items, so it must be set before the menu is built.
     */
    boolean fav = false;

    public LinearLayout contentLayout;
    public LinearLayout bottomToolbox;
    public TextView languageTextView;
    String koreanText;
    String romanText;
    String englishText;
    TextView lyricsTextView;
    ImageView langSwitch;
    int currentLang = 1;
    TextView artistTextView;
    TextView titleTextView;
    ImageButton thumbUpImageButton;
    ImageButton thumbDownImageButton;
    /**
     * Filled from DeviceId in onCreate and sent with every rating request, together with songId.
     */
    String deviceID = "";
    ImageView zoomInImageView;
    ImageView zoomOutImageView;
    ImageView coverImageView;
    ImageButton closeFS;

    LanguageSwitchDialog languageDialog;
    CreditsDialog creditsDialog;

    public ProgressBar progressBar;

    /**
     * songId comes from the intent extra "id". It builds the database key and identifies the song
     * in rating calls. artist comes from the extra "artist".
     */
    int songId;
    int artist;

    /**
     * Opened in onCreate and closed in onDestroy. It stays null if DBFactory.open throws.
     */
    DB database;
    /**
     * Remains null when loading fails, which is why the credits setup further down checks it
     * before use.
     */
    Song song;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launching intent must carry extras, because getExtras() returns null without them
        // and this line would throw before any view exists.
        songId = getIntent().getExtras().getInt("id");
        artist = getIntent().getExtras().getInt("artist");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.song);

        progressBar = findViewById(R.id.progress);
        contentLayout = findViewById(R.id.camera_preview);
        bottomToolbox = findViewById(R.id.bottomToolbox);
        artistTextView = findViewById(R.id.artist);
        titleTextView = findViewById(R.id.title);
        lyricsTextView = findViewById(R.id.textView1);

        zoomInImageView = findViewById(R.id.zoomin);
        zoomOutImageView = findViewById(R.id.zoomout);
        thumbUpImageButton = findViewById(R.id.thumbup);
        thumbDownImageButton = findViewById(R.id.thumbdown);
        coverImageView = findViewById(R.id.cover);

        languageTextView = findViewById(R.id.lang);

        deviceID = DeviceId.getDeviceId(getApplicationContext());
        try {
            // Reads the record stored under "songs:" followed by the id, so id 42 reads the key
            // "songs:42" and deserializes it as a Song.
            database = DBFactory.open(this, "basic");
            song = database.getObject("songs:" + songId, Song.class);
            artistTextView.setText(song.ArtistName());
            titleTextView.setText(song.Title());

            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            // MainLyrics is a code for the song's main language: 1 shows "ko", 2 "jp", 3 "cn" and
            // 4 "en", each with its own label background. 0 and any other value leave the label as
            // the layout defines it.
            switch (song.MainLyrics()) {
                case 0:
                    break;
                case 1:
                    languageTextView.setText("ko");
                    // View.setBackground only exists from API 16 (JELLY_BEAN), so older devices
                    // fall back to the deprecated setBackgroundDrawable. The same split repeats in
                    // each case below.
                    if (currentapiVersion < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        languageTextView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.main_icon_label_background2));
                    } else {
                        languageTextView.setBackground(this.getResources().getDrawable(R.drawable.main_icon_label_background2));
                    }
                    break;
                case 2:
                    languageTextView.setText("jp");
                    if (currentapiVersion < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        languageTextView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.main_icon_label_background4));
                    } else {
                        languageTextView.setBackground(this.getResources().getDrawable(R.drawable.main_icon_label_background4));
                    }
                    break;
                case 3:
                    languageTextView.setText("cn");
                    if (currentapiVersion < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        languageTextView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.main_icon_label_background3));
                    } else {
                        languageTextView.setBackground(this.getResources().getDrawable(R.drawable.main_icon_label_background3));
                    }
                    break;
                case 4:
                    languageTextView.setText("en");
                    if (currentapiVersion < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        languageTextView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.main_icon_label_background5));
                    } else {
                        languageTextView.setBackground(this.getResources().getDrawable(R.drawable.main_icon_label_background5));
                    }
                    break;

            }
            if (song.Fsn() > 0){
                fav = true;
            }
            // The stored rating uses the same codes the buttons send: 1 lights thumbs up and 2
            // lights thumbs down. Any other value keeps the layout's default icons.
            if (song.RatingValue() == 1){
                thumbDownImageButton.setImageResource(R.drawable.rating_bad);
                thumbUpImageButton.setImageResource(R.drawable.rating_good_on);
            }
            else if (song.RatingValue() == 2){
                thumbDownImageButton.setImageResource(R.drawable.rating_bad_on);
                thumbUpImageButton.setImageResource(R.drawable.rating_good);
            }
            // The cover always shows the bundled sunny drawable, fitted to the view with 12 px
            // rounded corners and no margin. The same drawable also serves as the placeholder and
            // the error image.
            Picasso.get()
                .load(R.drawable.sunny)
                .fit().transform(new RoundedCornersTransformation(12, 0))
                .placeholder(R.drawable.sunny)
                .error(R.drawable.sunny)
                .into(coverImageView);

            koreanText = song.Lyrics();
            romanText = song.LyricsRom();
            englishText = song.LyricsEng();

            // Korean is the initial text. A null lyric shows as empty, because fromHtml turns null
            // into "".
            lyricsTextView.setText(fromHtml(koreanText));

            // The content and toolbox only become visible after a successful load, and the
            // progress bar covers the screen until then.
            progressBar.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            bottomToolbox.setVisibility(View.VISIBLE);
        } catch (SnappydbException e) {
            e.printStackTrace();
            Toast.makeText(this, "This song could not be loaded", Toast.LENGTH_SHORT).show();
            finish();
        }

        switchLangEngTextView = findViewById(R.id.switchLangEng);
        switchLangRomTextView = findViewById(R.id.switchLangRom);
        switchLangHanTextView = findViewById(R.id.switchLangHan);
        // Each toggle shows its own text and marks itself active with a shadow offset of 1, dark
        // text and the "on" background, while the other two get offset 0, grey text and the "off"
        // background. Tapping the romanized toggle, for example, leaves only that button lit.
        switchLangHanTextView.setOnClickListener(view -> {
            lyricsTextView.setText(fromHtml(koreanText));
            switchLangHanTextView.setShadowLayer(.1f, 0, 1, Color.parseColor("#9ADCAA"));
            switchLangRomTextView.setShadowLayer(.1f, 0, 0, Color.parseColor("#9ADCAA"));
            switchLangEngTextView.setShadowLayer(.1f, 0, 0, Color.parseColor("#9ADCAA"));
            switchLangHanTextView.setTextColor(Color.parseColor("#112414"));
            switchLangEngTextView.setTextColor(Color.parseColor("#cccccc"));
            switchLangRomTextView.setTextColor(Color.parseColor("#cccccc"));
            switchLangHanTextView.setBackgroundResource(R.drawable.switch_lyrics_button_on);
            switchLangEngTextView.setBackgroundResource(R.drawable.switch_lyrics_button_off);
            switchLangRomTextView.setBackgroundResource(R.drawable.switch_lyrics_button_off);
        });
        switchLangRomTextView.setOnClickListener(view -> {
            lyricsTextView.setText(fromHtml(romanText));
            switchLangRomTextView.setShadowLayer(.1f, 0, 1, Color.parseColor("#9ADCAA"));
            switchLangHanTextView.setShadowLayer(.1f, 0, 0, Color.parseColor("#9ADCAA"));
            switchLangEngTextView.setShadowLayer(.1f, 0, 0, Color.parseColor("#9ADCAA"));
            switchLangHanTextView.setTextColor(Color.parseColor("#cccccc"));
            switchLangEngTextView.setTextColor(Color.parseColor("#cccccc"));
            switchLangRomTextView.setTextColor(Color.parseColor("#112414"));
            switchLangHanTextView.setBackgroundResource(R.drawable.switch_lyrics_button_off);
            switchLangEngTextView.setBackgroundResource(R.drawable.switch_lyrics_button_off);
            switchLangRomTextView.setBackgroundResource(R.drawable.switch_lyrics_button_on);
        });
        switchLangEngTextView.setOnClickListener(view -> {
            lyricsTextView.setText(fromHtml(englishText));
            switchLangEngTextView.setShadowLayer(.1f, 0, 1, Color.parseColor("#9ADCAA"));
            switchLangHanTextView.setShadowLayer(.1f, 0, 0, Color.parseColor("#9ADCAA"));
            switchLangRomTextView.setShadowLayer(.1f, 0, 0, Color.parseColor("#9ADCAA"));
            switchLangHanTextView.setTextColor(Color.parseColor("#cccccc"));
            switchLangEngTextView.setTextColor(Color.parseColor("#112414"));
            switchLangRomTextView.setTextColor(Color.parseColor("#cccccc"));
            switchLangHanTextView.setBackgroundResource(R.drawable.switch_lyrics_button_off);
            switchLangEngTextView.setBackgroundResource(R.drawable.switch_lyrics_button_on);
            switchLangRomTextView.setBackgroundResource(R.drawable.switch_lyrics_button_off);
        });

        // The icons switch at once, before the server answers, and the rating is sent
        // asynchronously with code 1. The response does not change the UI, so the icons stay lit
        // whatever the outcome of the request.
        thumbUpImageButton.setOnClickListener(view -> {
            thumbUpImageButton.setImageResource(R.drawable.rating_good_on);
            thumbDownImageButton.setImageResource(R.drawable.rating_bad);
            Call<BaseResponse> rateCall = KpopRocks.invoke().rateSong(deviceID, songId, 1);
            rateCall.enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, retrofit2.Response<BaseResponse> response) {
                    if (!response.isSuccessful()){
                        int statusCode = response.code();
                    }
                }
                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {

                }
            });
        });
        // Mirrors the thumbs-up handler, but sends rating code 2 and lights the thumbs-down icon.
        thumbDownImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                thumbDownImageButton.setImageResource(R.drawable.rating_bad_on);
                thumbUpImageButton.setImageResource(R.drawable.rating_good);
                Call<BaseResponse> rateCall = KpopRocks.invoke().rateSong(deviceID, songId, 2);
                rateCall.enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, retrofit2.Response<BaseResponse> response) {
                        if (!response.isSuccessful()){
                            int statusCode = response.code();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {

                    }
                });
            }
        });

        langSwitch = findViewById(R.id.langSwitch);

        // Brings back what "Fullscreen" hid.
        closeFS = findViewById(R.id.closeFS);
        // Reverses each step of the "Fullscreen" menu action, including clearing FLAG_FULLSCREEN,
        // and hides itself again.
        closeFS.setOnClickListener(view -> {
            getSupportActionBar().show();
            findViewById(R.id.tvCondition).setVisibility(View.VISIBLE);
            findViewById(R.id.list_image).setVisibility(View.VISIBLE);
            bottomToolbox.setVisibility(View.VISIBLE);
            langSwitch.setVisibility(View.VISIBLE);
            closeFS.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        });

        // Both dialogs are built once and reused on every open. The transparent window background
        // lets the dialog layout's own shape show, and a touch outside the dialog cancels it.
        languageDialog = new LanguageSwitchDialog(SongActivity.this);
        languageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        languageDialog.setCanceledOnTouchOutside(true);

        creditsDialog = new CreditsDialog(SongActivity.this);
        creditsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        creditsDialog.setCanceledOnTouchOutside(true);

        // The dialogs offer each language that the song has a text for, and credit its translator.
        languageDialog.showKoreanTextView = !TextUtils.isEmpty(koreanText);
        // TextUtils.isEmpty treats both null and "" as empty, so a missing lyric hides its entry
        // in the language dialog.
        languageDialog.showEnglishTextView = !TextUtils.isEmpty(englishText);
        languageDialog.showRomanTextView = !TextUtils.isEmpty(romanText);
        if (song != null) {
            creditsDialog.showKoreanTextView = !TextUtils.isEmpty(song.Credits());
            creditsDialog.showRomanTextView = !TextUtils.isEmpty(song.CreditsRom());
            creditsDialog.showEnglishTextView = !TextUtils.isEmpty(song.CreditsEng());
            // Credits are converted to Spanned only when present, and the dialog otherwise
            // receives null for that language.
            creditsDialog.koreanText = creditsDialog.showKoreanTextView ? fromHtml(song.Credits()) : null;
            creditsDialog.romanText = creditsDialog.showRomanTextView ? fromHtml(song.CreditsRom()) : null;
            creditsDialog.englishText = creditsDialog.showEnglishTextView ? fromHtml(song.CreditsEng()) : null;
        }

        // The dialog's text-view listeners are set again on every open, replacing the earlier
        // ones. Choosing a language here changes the lyrics but leaves the toggle buttons'
        // highlight as it was.
        langSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languageDialog.show();
                languageDialog.englishTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lyricsTextView.setText(Html.fromHtml(englishText));
                        languageDialog.dismiss();
                    }
                });
                languageDialog.romanTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lyricsTextView.setText(Html.fromHtml(romanText));
                        languageDialog.dismiss();
                    }
                });
                languageDialog.koreanTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lyricsTextView.setText(Html.fromHtml(koreanText));
                        languageDialog.dismiss();
                    }
                });

                // Dims the activity behind the open dialog to 80 percent, and must run after
                // show() so that it applies to the shown window.
                WindowManager.LayoutParams layoutParams = languageDialog.getWindow().getAttributes();
                layoutParams.dimAmount = 0.80f;
                languageDialog.getWindow().setAttributes(layoutParams);
                languageDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        });

        zoomInImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getTextSize returns pixels, so the new size is also set in pixel units and each
                // tap grows the text by exactly one pixel, for example 42 px to 43 px.
                lyricsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, lyricsTextView.getTextSize() + 1);
            }
        });

        zoomOutImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shrinks the text by one pixel per tap, using the same pixel units as zoom in.
                lyricsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, lyricsTextView.getTextSize() - 1);
            }
        });

    }
    /**
     * Compares the running API level with the given one, so on API 24 a check against N (24)
     * returns true.
     */
    public static boolean isApiNonLowerThan(int sdkInt){
        return android.os.Build.VERSION.SDK_INT >= sdkInt;
    }
    /**
     * Parses a lyric or credit string as HTML, mapping null to "" so that callers always receive a
     * Spanned.
     */
    public static Spanned fromHtml(String htmlString){
        if (htmlString == null){
            htmlString = "";
        }
        // API 24 and later take an explicit mode, and FROM_HTML_MODE_LEGACY keeps the old
        // single-argument parsing behaviour used below that level.
        if (isApiNonLowerThan(Build.VERSION_CODES.N)){
            return Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY);
        }else {
            return Html.fromHtml(htmlString);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The null check covers a failed DBFactory.open in onCreate.
        super.onDestroy();
        try {
            if (database != null) {
                database.close();
            }
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
    }

    // Checks for an active network, then confirms reachability with a quick request
    public boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // Returns false with no active network, or when the request throws IOException. It returns
        // true only for an HTTP 200 reply, and the request blocks the calling thread for its
        // duration, with a 1-second connect timeout.
        if (networkInfo != null && networkInfo.isConnected()) {
            try {
                URL url = new URL("http://www.google.com/");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("User-Agent", "test");
                conn.setRequestProperty("Connection", "close");
                conn.setConnectTimeout(1000);
                conn.connect();
                int responseCode = conn.getResponseCode();
                return (responseCode == HttpURLConnection.HTTP_OK);
            } catch (IOException e) {
                Log.i("warning", "Error checking internet connection", e);
                return false;
            }
        }
        return false;
    }

    public static final int READ_PHONE_STATE_PERMISSION = 100;

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Hides the action bar, header, toolbox and language switch, and shows the close button
        // that undoes this. FLAG_FORCE_NOT_FULLSCREEN is cleared first so that FLAG_FULLSCREEN can
        // take effect, and returning false lets normal menu handling continue.
        menu.add("Fullscreen")
        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                getSupportActionBar().hide();
                TextView headerText = findViewById(R.id.tvCondition);
                headerText.setVisibility(View.GONE);
                ImageView headerIcon = findViewById(R.id.list_image);
                headerIcon.setVisibility(View.GONE);
                bottomToolbox.setVisibility(View.GONE);
                langSwitch.setVisibility(View.GONE);
                closeFS.setVisibility(View.VISIBLE);
                SongActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                SongActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                return false;
            }
        })
        .setIcon(R.drawable.av_full_screen)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        menu.add("Credits")
        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Shows the credits dialog, whose texts were set in onCreate, with the same 80
                // percent dim as the language dialog.
                creditsDialog.show();
                WindowManager.LayoutParams layoutParams = creditsDialog.getWindow().getAttributes();
                layoutParams.dimAmount = 0.80f;
                creditsDialog.getWindow().setAttributes(layoutParams);
                creditsDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                return false;
            }
        })
        .setIcon(R.drawable.social_share)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        // Items keep the order in which they were added above, so index 1 is the second item
        // added.
        if (fav){
            menu.getItem(1).setIcon(R.drawable.rating_important_on);
            menu.getItem(1).setChecked(true);
        }

        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that view inflation in this activity goes through ViewPump's
        // configured interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
