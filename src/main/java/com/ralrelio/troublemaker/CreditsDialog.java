package com.ralrelio.troublemaker;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * <p>
 * Custom dialog that shows credits for the Korean, English and Roman translators.
 * <p> The author texts are set by the caller before the dialog is shown.
 * <p>
 */
public class CreditsDialog extends Dialog implements
        android.view.View.OnClickListener {


    // Class instance. We need this for making custom dialog.
    public Activity activity;
    public Dialog d;

    public TextView englishTextView, koreanTextView, romanTextView;


    /**
     * Assigned in onCreate, so these view fields stay null until the dialog is first shown.
     */
    public TextView englishAuthTextView, koreanAuthTextView, romanAuthTextView;


    // When set, the matching language section is made visible.
    // These should be set before the dialog is shown.
    public boolean showEnglishTextView = false;
    public boolean showKoreanTextView = false;
    public boolean showRomanTextView = false;


    // Author texts shown for each language
    public Spanned englishText, koreanText, romanText;



    public CreditsDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate runs only on the first show, so the flags and texts below are read once;
        // changing them afterwards has no effect on this instance.
        super.onCreate(savedInstanceState);

        // Initialize a layout
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must follow requestWindowFeature, because window features cannot be requested once
        // content has been set.
        setContentView(R.layout.credits);
        englishTextView = (TextView) findViewById(R.id.englishTextView);
        koreanTextView = (TextView) findViewById(R.id.koreanTextView);
        romanTextView = (TextView) findViewById(R.id.romanTextView);

        englishAuthTextView = (TextView) findViewById(R.id.englishAuthTextView);
        koreanAuthTextView = (TextView) findViewById(R.id.koreanAuthTextView);
        romanAuthTextView = (TextView) findViewById(R.id.romanAuthTextView);


        // Show each language that was requested, together with its author text.
        if (showEnglishTextView) {
            // A section whose flag is false keeps the visibility given in the layout, and its
            // author text is never set.
            englishTextView.setVisibility(View.VISIBLE);
            englishAuthTextView.setVisibility(View.VISIBLE);
            englishAuthTextView.setText(englishText);
        }
        if (showRomanTextView) {
            romanTextView.setVisibility(View.VISIBLE);
            romanAuthTextView.setVisibility(View.VISIBLE);
            romanAuthTextView.setText(romanText);
        }
        if (showKoreanTextView) {
            koreanTextView.setVisibility(View.VISIBLE);
            koreanAuthTextView.setVisibility(View.VISIBLE);
            koreanAuthTextView.setText(koreanText);
        }
    }

    @Override
    public void onClick(View v) {

    }



}
